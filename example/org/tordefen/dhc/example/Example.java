/*
 * The library's one short example. It does the host's part: reads an export, puts its entities
 * into the in-memory stand-ins, selects a context by name, and then either runs a scenario or
 * expands the expressions in a text.
 *
 *   run  <export> <context> <scenario name>
 *   eval <export> <context> <text>
 */
package org.tordefen.dhc.example;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tordefen.dhc.async.AsyncStream;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.log.impl.MockLogService;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.ImportPolicy;
import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.model.impl.ImportParserImpl;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.platform.json.JsonException;
import org.tordefen.dhc.script.ScriptEvaluator;
import org.tordefen.dhc.stubs.ByteBlobReader;
import org.tordefen.dhc.stubs.CommonsTextHtmlKit;
import org.tordefen.dhc.stubs.InMemoryContextsDao;
import org.tordefen.dhc.stubs.InMemoryHistory;
import org.tordefen.dhc.stubs.InMemoryRepositoryDao;
import org.tordefen.dhc.stubs.JacksonJsonEngine;
import org.tordefen.dhc.stubs.JdkBase64;
import org.tordefen.dhc.stubs.JdkCryptoApi;
import org.tordefen.dhc.stubs.JdkHttpClient;
import org.tordefen.dhc.stubs.JdkHttpDate;
import org.tordefen.dhc.stubs.JdkRandomValueGenerator;
import org.tordefen.dhc.stubs.JdkXmlEngine;
import org.tordefen.dhc.tests.ScenarioTo;
import org.tordefen.dhc.tests.TestCaseResult;
import org.tordefen.dhc.tests.TestResult;
import org.tordefen.dhc.tests.asserts.impl.AssertionEngineImpl;
import org.tordefen.dhc.tests.impl.TestRunnerImpl;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Holder;

/**
 * Wires a command-line run of the library together. It parses the export file into a map of
 * entities and registers every context in the contexts store, with only the named one selected. It
 * then builds one script evaluator, which the assertion engine and the test runner share along
 * with one history. In eval mode the evaluator expands the text against those stores and the
 * program prints the result. In run mode the named scenario is filled with the requests the
 * repository lists under it and handed to the runner, whose stream prints newly finished requests
 * on each update and the scenario's final state on close. Every failed check goes through fail,
 * which exits, so code after a check runs only when it passed.
 */
public class Example {

    public static void main(String[] args) {
        // Exactly four arguments are needed in both modes, so an eval text with spaces must be
        // quoted as one argument or it becomes a fifth and fails this check.
        if (args.length != 4 || !(args[0].equals("run") || args[0].equals("eval"))) {
            fail("Usage: run <export> <context> <scenario name> | eval <export> <context> <text>");
        }
        LogService log = new MockLogService(Example.class);
        JacksonJsonEngine json = new JacksonJsonEngine();
        Map<String, EntityTo> entities = null;
        // NoSuchFileException has to be caught ahead of the IOException branch because it is a
        // subclass, and the compiler rejects the reverse order; Files.readString decodes the whole
        // file as UTF-8, so a file that is not valid UTF-8 also lands in the IOException branch.
        try {
            entities = new ImportParserImpl(json, log).parse(Files.readString(Paths.get(args[1])));
        } catch (NoSuchFileException e) {
            fail("File not found: " + args[1]);
        } catch (IOException | JsonException e) {
            // Any other read or parse failure is reported with the same "Not an export" message as
            // a parser that returns null.
            entities = null;
        }
        if (entities == null) {
            fail("Not an export: " + args[1]);
        }

        InMemoryContextsDao contextsDao = new InMemoryContextsDao();
        Map<String, ContextTo> contexts = new HashMap<String, ContextTo>();
        String selectedId = null;
        // If several contexts share the name, the last one this iteration reaches becomes the
        // selection; every context is put in the map either way.
        for (EntityTo entity : entities.values()) {
            if (entity.getType() == EntityTo.Type.Context) {
                contexts.put(entity.getId(), (ContextTo) entity);
                if (entity.getName().equals(args[2])) {
                    selectedId = entity.getId();
                }
            }
        }
        if (selectedId == null) {
            fail("Context not found: " + args[2]);
        }
        // All contexts are imported and the selected set holds just the chosen id; selectedId is
        // non-null here because fail exits otherwise, which matters since Set.of rejects null.
        contextsDao.importContexts(ImportPolicy.Override, contexts, Set.of(selectedId));
        // The repository receives every entity of the export, not only those under the selected
        // context, so scenarios and their requests can be looked up from it.
        InMemoryRepositoryDao repositoryDao = new InMemoryRepositoryDao(entities.values());
        InMemoryHistory history = new InMemoryHistory();
        // The history object goes in twice, as itself and as its responseBodies field, and the
        // same instance is passed to the runner below, so evaluation and the run share one
        // history.
        ScriptEvaluator evaluator = new ScriptEvaluator(new JdkBase64(), new JdkCryptoApi(), json,
                new JdkRandomValueGenerator(), new ByteBlobReader(), log, history, history.responseBodies);

        if (args[0].equals("eval")) {
            // Eval mode stops here without looking for a scenario; args[3] is the text to expand,
            // not a scenario name.
            System.out.println(Promises.get(evaluator.evaluate(args[3], contextsDao, repositoryDao)));
            return;
        }

        ScenarioTo scenario = null;
        for (EntityTo entity : entities.values()) {
            // As with contexts, the last scenario met with a matching name wins.
            if (entity.getType() == EntityTo.Type.Scenario && entity.getName().equals(args[3])) {
                scenario = (ScenarioTo) entity;
            }
        }
        if (scenario == null) {
            fail("Scenario not found: " + args[3]);
        }
        List<EntityTo> requests = Promises.get(repositoryDao.filter(EntityTo.Type.Request, scenario));
        // Whatever list the scenario held is replaced by a fresh one, filled in the order filter
        // returns; each entity is cast to HttpRequestTo, so a non-request entity in that result
        // fails the cast.
        scenario.setHttpRequests(new ArrayList<HttpRequestTo>());
        for (EntityTo request : requests) {
            scenario.getHttpRequests().add((HttpRequestTo) request);
        }

        AssertionEngineImpl assertionEngine = new AssertionEngineImpl(json, new JdkXmlEngine(), new JdkHttpDate(),
                new ByteBlobReader(), new CommonsTextHtmlKit(), evaluator, log);
        // The trailing empty braces make an anonymous subclass of TestRunnerImpl. The two
        // functions decode and encode query text with UTF-8 form encoding, so encode turns "a b&c"
        // into "a+b%26c" and decode turns it back.
        TestRunnerImpl runner = new TestRunnerImpl(new JdkHttpClient(), assertionEngine, evaluator, history,
                contextsDao, repositoryDao, log,
                new Function<String, String>() {
                    @Override
                    public String apply(String query) {
                        return URLDecoder.decode(query, StandardCharsets.UTF_8);
                    }
                },
                new Function<String, String>() {
                    @Override
                    public String apply(String query) {
                        return URLEncoder.encode(query, StandardCharsets.UTF_8);
                    }
                }) {
        };
        runner.setContextsDao(contextsDao).setRepositoryDao(repositoryDao);

        final String scenarioName = args[3];
        // A one-element array and a Holder serve as mutable locals, because the anonymous
        // consumers below can capture only effectively final variables.
        final int[] printed = new int[]{0};
        final Holder<TestCaseResult> last = Holder.empty();
        final AsyncStream<TestCaseResult> results = runner.run(scenario);
        results.forEach(new FunctionalUtils.Consumer<TestCaseResult>() {
            @Override
            public void consume(TestCaseResult result) {
                last.value = result;
                // the same result comes after each request; print the requests finished since
                for (; printed[0] < result.getTestResults().size(); printed[0]++) {
                    TestResult request = result.getTestResults().get(printed[0]);
                    // Breaking skips the loop's increment, so printed[0] still points at this
                    // request and it is printed on a later update once it finishes. For example,
                    // states [Passed, InProgress] print one line, and a later [Passed, Failed]
                    // prints only the second.
                    if (request.getState() == TestResult.State.InProgress) {
                        break;
                    }
                    // A null state is shown as Skipped, and the message is appended after " - "
                    // only when one is present.
                    System.out.println(request.getHttpRequest().getName() + ": "
                            + (request.getState() != null ? request.getState() : "Skipped")
                            + (request.getMessage() != null ? " - " + request.getMessage() : ""));
                }
            }
        });
        results.closePromise().doOnResolve(new FunctionalUtils.Consumer<Void>() {
            @Override
            public void consume(Void closed) {
                // last is empty only when the stream closed without delivering any result.
                System.out.println("Scenario " + scenarioName + ": " + (last.hasValue() ? last.value.getState() : "no requests"));
            }
        });
    }

    /**
     * Prints to standard error and ends the JVM with status 1, so it never returns to its caller.
     */
    private static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }
}
