/*
 * Runs TestRunnerImpl against a real local server from the JDK's com.sun.net.httpserver package,
 * bound to a free port, so requests travel over a socket. setUp builds a project with one scenario
 * of three requests, Login, Me and Logout, which reach the server through a {server} context
 * variable; Me sends a bearer token read from Login's recorded response. The server logs each
 * request's method, URI and Authorization header in served, and tests compare that list to see
 * which requests ran and in what order. last drains a run's stream and returns its final
 * TestCaseResult, whose test results hold one entry per request.
 */
package org.tordefen.dhc.tests.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tordefen.dhc.Fixtures.header;
import static org.tordefen.dhc.Fixtures.request;
import static org.tordefen.dhc.Fixtures.uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.tordefen.dhc.Host;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.impl.ProjecToImpl;
import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.request.impl.HttpRequestToImpl;
import org.tordefen.dhc.stubs.InMemoryContextsDao;
import org.tordefen.dhc.stubs.JdkHttpClient;
import org.tordefen.dhc.tests.TestCaseResult;
import org.tordefen.dhc.tests.TestResult;
import org.tordefen.dhc.tests.asserts.AssertionEngine;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;
import org.tordefen.dhc.tests.asserts.AssertionTo;
import org.tordefen.dhc.tests.asserts.impl.AssertionToImpl;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

class TestRunnerImplTest {

    private final Host host = new Host();
    /**
     * Filled by the handler in arrival order, one line per request.
     */
    private final List<String> served = new ArrayList<String>();
    private HttpServer server;
    private ScenarioToImpl scenario;
    private HttpRequestToImpl login;
    private HttpRequestToImpl me;
    private HttpRequestToImpl logout;

    @BeforeEach
    void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getFirst returns null when there is no Authorization header, which appears as
                // null in the logged line.
                served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
                String path = exchange.getRequestURI().getPath();
                // /login answers with a token and every other path with a name object; only
                // /missing gets status 404.
                byte[] body = (path.equals("/login") ? "{\"token\":\"abc\"}" : "{\"name\":\"alice\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The port is known only after binding, so the context is selected after start.
        host.selectContext("dev", "server", "127.0.0.1:" + server.getAddress().getPort());

        ProjecToImpl project = new ProjecToImpl();
        project.setId("p1");
        project.setName("Project");
        scenario = new ScenarioToImpl();
        scenario.setId("s1");
        scenario.setName("Scenario");
        scenario.setParent(project);
        login = request("r1", "Login", "POST", uri("{server}", "/login"));
        me = request("r2", "Me", "GET", uri("{server}", "/me"));
        // The token comes from Login's response body, so Me sends Bearer abc only if Login ran
        // first and its result reached history.
        me.getHeaders().add(header("Authorization", "Bearer ${Project.Scenario.Login.response.body.token}"));
        logout = request("r3", "Logout", "POST", uri("{server}", "/logout"));
        for (HttpRequestToImpl request : Arrays.asList(login, me, logout)) {
            request.setParent(scenario);
        }
        // The stored list is in reverse order, while requestOrder names Login, Me and Logout;
        // served shows the runner follows requestOrder.
        scenario.setHttpRequests(new ArrayList<HttpRequestTo>(Arrays.asList(logout, me, login)));
        scenario.setRequestOrder(Arrays.asList("Login", "Me", "Logout"));
        host.withRepository(Arrays.<EntityTo>asList(project, scenario, login, me, logout));
    }

    @AfterEach
    void tearDown() {
        server.stop(0);
    }

    private static AssertionTo assertion(AssertionTo.Subject subject, String path, AssertionTo.Comparison comparison, String value) {
        AssertionToImpl assertion = new AssertionToImpl();
        assertion.setSubject(subject);
        assertion.setPath(path);
        assertion.setComparison(comparison);
        assertion.setValue(value);
        return assertion;
    }

    private TestRunnerImpl runner(HistoryCallback history) {
        return runner(history, host.assertions);
    }

    private TestRunnerImpl runner(HistoryCallback history, AssertionEngine assertions) {
        Function<String, String> identity = FunctionalUtils.identity();
        // the constructor's contexts DAO is empty: the runner must use the one set last
        TestRunnerImpl runner = new TestRunnerImpl(new JdkHttpClient(), assertions, host.evaluator, history,
                new InMemoryContextsDao(), host.repository, host.log, identity, identity) {
        };
        // {server} has to expand for any request to reach the local server.
        runner.setContextsDao(host.contexts);
        return runner;
    }

    /**
     * forEach must have delivered every result and closed the stream by the time it returns, which
     * isClosed checks. An empty stream would make get(-1) throw.
     */
    private static TestCaseResult last(org.tordefen.dhc.async.AsyncStream<TestCaseResult> stream) {
        final List<TestCaseResult> results = new ArrayList<TestCaseResult>();
        stream.forEach(new FunctionalUtils.Consumer<TestCaseResult>() {
            @Override
            public void consume(TestCaseResult result) {
                results.add(result);
            }
        });
        assertTrue(stream.isClosed());
        return results.get(results.size() - 1);
    }

    @Test
    void runsRequestsInOrderUsingEarlierResponsesAndStopsAtAFailedAssertion() {
        me.setAssertions(Arrays.asList(
                assertion(AssertionTo.Subject.ResponseStatus, null, AssertionTo.Comparison.Equals, "200"),
                assertion(AssertionTo.Subject.ResponseJsonBody, "$.name", AssertionTo.Comparison.Equals, "bob")));

        TestCaseResult result = last(runner(host.history).run(scenario));

        // Logout never reaches the server, because the run stops after Me's assertion fails.
        assertEquals(Arrays.asList("POST /login null", "GET /me Bearer abc"), served);
        assertEquals(TestResult.State.Failure, result.getState());
        assertEquals("Project.Scenario", result.getFullName());
        List<TestResult> results = result.getTestResults();
        assertEquals(TestResult.State.Ok, results.get(0).getState());
        assertEquals(TestResult.State.Failure, results.get(1).getState());
        // The failure message names the expected value, bob.
        assertTrue(results.get(1).getMessage().contains("bob"));
        // The request after the failure keeps a null state rather than getting a failed one.
        assertNull(results.get(2).getState());
    }

    @Test
    void judgesByAcceptedStatusRangesWithoutAssertions() {
        // Logout now calls /missing, and the scenario holds only Login and Logout. With no
        // assertions, the 404 status alone makes it fail, with the message shown.
        logout.setUri(uri("{server}", "/missing"));
        scenario.setHttpRequests(new ArrayList<HttpRequestTo>(Arrays.asList(login, logout)));

        TestCaseResult result = last(runner(host.history).run(scenario));

        assertEquals(TestResult.State.Failure, result.getState());
        assertEquals("Response status code is 404", result.getTestResults().get(1).getMessage());
    }

    @Test
    void cancelStopsTheRemainingRequests() {
        // A one-element array lets the anonymous callback reach the runner that is created with
        // it.
        final TestRunnerImpl[] runner = new TestRunnerImpl[1];
        runner[0] = runner(new HistoryCallback() {
            @Override
            public Promise<Void> onRequestComplete(String originalId, HttpRequestTo httpRequest, HttpClientResultTo result) {
                // Cancelling inside the first history callback stops the run before Me is sent,
                // and the stream is already closed when run returns.
                runner[0].cancel();
                return host.history.onRequestComplete(originalId, httpRequest, result);
            }
        });

        org.tordefen.dhc.async.AsyncStream<TestCaseResult> stream = runner[0].run(scenario);

        assertTrue(stream.isClosed());
        assertEquals(Arrays.asList("POST /login null"), served);
    }

    @Test
    void aRejectedHistoryOrAssertionStepEndsTheScenarioInError() {
        TestCaseResult result = last(runner(new HistoryCallback() {
            @Override
            public Promise<Void> onRequestComplete(String originalId, HttpRequestTo httpRequest, HttpClientResultTo result) {
                // History rejects after the first request. Its error message becomes that
                // request's result, and the scenario ends in Error.
                return Promises.reject(new IllegalStateException("history is full"));
            }
        }).run(scenario));

        assertEquals(TestResult.State.Error, result.getState());
        assertEquals("history is full", result.getTestResults().get(0).getMessage());

        // Login gets one assertion, and both engine overloads reject, so whichever one the runner
        // calls ends the scenario in Error.
        login.setAssertions(Arrays.asList(assertion(AssertionTo.Subject.ResponseStatus, null, AssertionTo.Comparison.Equals, "200")));
        result = last(runner(host.history, new AssertionEngine() {
            @Override
            public Promise<Void> evaluate(AssertionResultTo assertion, HttpClientResultTo httpResult, ContextsDao contextsDao, RepositoryDao repositoryDao) {
                return Promises.reject(new IllegalStateException("engine failed"));
            }

            @Override
            public Promise<Void> evaluate(List<AssertionResultTo> assertions, HttpClientResultTo httpResult, ContextsDao contextsDao, RepositoryDao repositoryDao) {
                return Promises.reject(new IllegalStateException("engine failed"));
            }
        }).run(scenario));

        assertEquals(TestResult.State.Error, result.getState());
        assertEquals("engine failed", result.getTestResults().get(0).getMessage());
    }

    @Test
    void reportsAnUnavailableServer() {
        // Stopping the server first makes the first connection fail, which the runner reports as
        // an Error with the fixed message shown.
        server.stop(0);

        TestCaseResult result = last(runner(host.history).run(scenario));

        assertEquals(TestResult.State.Error, result.getState());
        assertEquals("The server may be unavailable", result.getTestResults().get(0).getMessage());
    }
}
