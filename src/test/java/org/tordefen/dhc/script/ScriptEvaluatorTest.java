/*
 * Drives the script evaluator end to end through the Host test harness. Each test selects a
 * context holding named variables, then evaluates template strings against the contexts and
 * repository, reading the promise's value with Promises.get. The tests cover legacy {name} and
 * ${expr} expansion, unknown references left as written, selection into JSON values, built-in
 * methods, and lookup of an earlier request's recorded response by its dotted project, scenario
 * and request names.
 */
package org.tordefen.dhc.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tordefen.dhc.Fixtures.request;
import static org.tordefen.dhc.Fixtures.uri;
import static org.tordefen.dhc.Fixtures.withTextBody;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.tordefen.dhc.Host;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.impl.ProjecToImpl;
import org.tordefen.dhc.net.http.impl.HttpClientResultToImpl;
import org.tordefen.dhc.net.http.request.impl.HttpRequestToImpl;
import org.tordefen.dhc.net.http.response.impl.HttpResponseToImpl;
import org.tordefen.dhc.net.http.response.impl.HttpStatusToImpl;
import org.tordefen.dhc.net.response.impl.ResponseBodyToImpl;
import org.tordefen.dhc.stubs.ByteBlob;
import org.tordefen.dhc.tests.impl.ScenarioToImpl;

class ScriptEvaluatorTest {

    /**
     * Built fresh before each test, so context variables and recorded history never carry over
     * between tests.
     */
    private Host host;

    @BeforeEach
    void setUp() {
        host = new Host();
        // After the context name, the arguments are name/value pairs. Some values probe the
        // parser: a JSON object whose inner field is itself a JSON string, a name with spaces, a
        // value holding quotes and a backslash, and a name containing dollar signs.
        host.selectContext("dev", "host", "example.com", "user", "alice", "my var", "spaced",
                "obj", "{\"a\":{\"b\":[1,\"two\"]},\"inner\":\"{\\\"k\\\":\\\"v\\\"}\"}", "msg", "abc", "quotes", "a\\\"\"", "US$ to EU$", "0.9");
    }

    private String evaluate(String text) {
        // Evaluates one template against the shared contexts and repository and returns the
        // resolved text.
        return Promises.get(host.evaluator.evaluate(text, host.contexts, host.repository));
    }

    @Test
    void expandsContextVariablesAndLeavesUnknownOnesAsWritten() {
        // The legacy {host} form and the ${user} form both expand within one string.
        assertEquals("https://example.com/users/alice", evaluate("https://{host}/users/${user}"));
        // Unknown names in either form are kept exactly as written rather than becoming empty.
        assertEquals("{unknown} and ${missing.path}", evaluate("{unknown} and ${missing.path}"));
        assertEquals("no expression", evaluate("no expression"));
        // A quoted literal inside ${} has its escapes applied. The four backslashes in the Java
        // source are two in the template and one in the result.
        assertEquals("x\\ and alice", evaluate("${\"x\\\\\"} and ${user}"));
    }

    @Test
    void legacyContextWithSpacesExpandsBesideOtherExpressions() {
        // A legacy name may contain spaces.
        assertEquals("spaced", evaluate("{my var}"));
        assertEquals("spaced and alice", evaluate("{my var} and {user}"));
        // A $ inside a legacy name does not start an expression, and a legacy reference and a ${}
        // expression may sit side by side with no separator.
        assertEquals("0.9alice", evaluate("{US$ to EU$}${user}"));
        // Braces around text that is not a known name, here a JSON object, stay as written, while
        // the ${user} inside them still expands.
        assertEquals("{\"name\":\"alice\"}", evaluate("{\"name\":\"${user}\"}"));
    }

    @Test
    void selectsIntoJsonValuesAndIntoJsonHeldInAString() {
        // Dotted and indexed access select into the JSON held in obj, and index 1 of [1,"two"]
        // gives two.
        assertEquals("two", evaluate("${obj.a.b[1]}"));
        // inner holds a JSON string, which is parsed again so that .k can reach v.
        assertEquals("v", evaluate("${obj.inner.k}"));
    }

    @Test
    void appliesBuiltInMethods() {
        // Fixed expected outputs for the encoding, digest and HMAC methods, whose options are
        // passed as quoted string arguments.
        assertEquals("YWxpY2U=", evaluate("${user.base64()}"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", evaluate("${msg.md5()}"));
        assertEquals("9c196e32dc0175f86f4b1cb89289d6619de6bee699e4c378e68309ed97a1a6ab",
                evaluate("${msg.hmac(\"sha256\", \"key\", \"Hex\")}"));
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", evaluate("${msg.sha(\"SHA1\", \"Base64\")}"));
        assertEquals("1", evaluate("${obj.jsonPath(\"$.a.b[0]\")}"));
        // Methods chain left to right: substring(1, 4) of alice gives lic, then upper gives LIC.
        assertEquals("LIC", evaluate("${user.substring(1, 4).upper()}"));
        assertEquals("5", evaluate("${user.length()}"));
        // string() wraps the value in double quotes and escapes the quotes inside it, as the
        // second expected value shows.
        assertEquals("\"alice\"", evaluate("${user.string()}"));
        assertEquals("\"a\\\"\\\"\"", evaluate("${quotes.string()}"));
        // uuid() and random(n) vary from run to run, so only their shape and range are checked,
        // with random(10) required to be below 10.
        assertTrue(evaluate("${uuid()}").matches("[0-9a-f-]{36}"));
        assertTrue(Integer.parseInt(evaluate("${random(10)}")) < 10);
    }

    @Test
    void readsAnEarlierResponseThroughTheRepository() {
        // Builds a project, then a scenario, then a request parent chain, whose names make up the
        // dotted reference Project.Scenario.Login.
        ProjecToImpl project = new ProjecToImpl();
        project.setId("p1");
        project.setName("Project");
        ScenarioToImpl scenario = new ScenarioToImpl();
        scenario.setId("s1");
        scenario.setName("Scenario");
        scenario.setParent(project);
        HttpRequestToImpl login = withTextBody(request("r1", "Login", "POST", uri("example.com", "/login")), "as ${user}");
        login.setParent(scenario);
        host.withRepository(Arrays.<EntityTo>asList(project, scenario, login));

        // With no response recorded yet, the reference cannot resolve and the text comes back
        // unchanged.
        assertEquals("Bearer ${Project.Scenario.Login.response.body.token}",
                evaluate("Bearer ${Project.Scenario.Login.response.body.token}"));

        HttpResponseToImpl response = new HttpResponseToImpl();
        response.setStatus(new HttpStatusToImpl());
        response.getStatus().setCode(201);
        ResponseBodyToImpl body = new ResponseBodyToImpl();
        body.setBlob(new ByteBlob("{\"token\":\"abc\"}"));
        response.setBody(body);
        HttpClientResultToImpl result = new HttpClientResultToImpl();
        result.setResponse(response);
        // Recording a result in history under the request id r1 makes its response readable from
        // scripts.
        host.history.onRequestComplete("r1", login, result);

        // body.token is read from the recorded JSON body.
        assertEquals("Bearer abc", evaluate("Bearer ${Project.Scenario.Login.response.body.token}"));
        // The reference also resolves without the scenario segment. Request fields come from the
        // stored request, and its body is evaluated too, so as ${user} becomes as alice.
        assertEquals("201 POST as alice", evaluate("${Project.Login.response.status.code} ${Project.Login.request.method} ${Project.Login.request.body}"));
    }
}
