/*
 * Runs a scenario's HTTP requests one after another and reports progress as a stream of one
 * scenario result. run() creates an InProgress entry per request, then chains one stage per
 * request. Each stage evaluates the request into an effective request, sends it, passes the raw
 * result to the history callback, and judges it by its enabled assertions or else by its status
 * code. After each stage the same result object is pushed to the stream; the first Failure or
 * Error marks untouched requests as skipped and closes the stream. Every stage checks the stream,
 * so closing it, including through cancel(), halts later work.
 */
package org.tordefen.dhc.tests.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.tordefen.dhc.async.AsyncStream;
import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.PromiseHandler;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.async.impl.DeferredImpl;
import org.tordefen.dhc.async.impl.WritableStream;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.net.http.HttpClient;
import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.HttpStatusCodeRange;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.script.ScriptService;
import org.tordefen.dhc.script.impl.BaseRequestEvaluator;
import org.tordefen.dhc.tests.ScenarioTo;
import org.tordefen.dhc.tests.TestCaseResult;
import org.tordefen.dhc.tests.TestResult;
import org.tordefen.dhc.tests.TestRunner;
import org.tordefen.dhc.tests.asserts.AssertionEngine;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;
import org.tordefen.dhc.tests.asserts.AssertionTo;
import org.tordefen.dhc.utils.ComparatorUtils;
import org.tordefen.dhc.utils.EntityUtils;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Objects;
import org.tordefen.dhc.utils.Sequence;

/**
 * Test case executor.
 */
public class TestRunnerImpl implements TestRunner {
    private final HttpClient httpClient;
    private final BaseRequestEvaluator requestEvaluator;
    private final AssertionEngine assertionEngine;
    private final HistoryCallback callback;
    private final LogService logService;
    /**
     * Not final because setContextsDao replaces it; the evaluator's script hook and assertion
     * evaluation read the current value each time they run.
     */
    private ContextsDao contextsDao;
    /**
     * Read when each stage runs, so a value set through setRepositoryDao during a run is used by
     * the stages that start afterwards.
     */
    private RepositoryDao repositoryDao;
    /**
     * Created anew by each run() call; stages read this field rather than a captured copy, so a
     * later run() replaces the stream that earlier stages check, and cancel() closes only the
     * latest one.
     */
    private WritableStream<TestCaseResult> stream;
    /**
     * Status ranges that a response without enabled assertions must fall in to stay Ok; the
     * ten-argument constructor overrides this default.
     */
    private List<HttpStatusCodeRange> acceptedCodeRanges = HttpStatusCodeRange.REQUESTS_VIEW_CODE_RANGES;

    protected TestRunnerImpl(HttpClient httpClient,
            AssertionEngine assertionEngine,
            ScriptService script,
            HistoryCallback callback,
            ContextsDao contextsDao,
            RepositoryDao repositoryDao,
            LogService logService,
            Function<String, String> queryParameterDecoder,
            Function<String, String> queryParameterEncoder,
            List<HttpStatusCodeRange> acceptedCodeRanges) {
        this(httpClient, assertionEngine, script, callback, contextsDao,
                repositoryDao, logService, queryParameterDecoder, queryParameterEncoder);
        // Overwrites the default that was assigned while the delegated constructor ran; a null
        // list is stored as given.
        this.acceptedCodeRanges = acceptedCodeRanges;
    }

    /**
     * Stores the collaborators and builds the request evaluator, whose query-string encoding and
     * decoding are delegated to the two supplied functions.
     */
    protected TestRunnerImpl(HttpClient httpClient,
            AssertionEngine assertionEngine,
            ScriptService scriptService,
            HistoryCallback callback,
            ContextsDao contextsDao,
            RepositoryDao repositoryDao,
            LogService logService,
            Function<String, String> queryParameterDecoder,
            Function<String, String> queryParameterEncoder) {
        this.httpClient = httpClient;
        this.assertionEngine = assertionEngine;
        this.callback = callback;
        this.contextsDao = contextsDao;
        this.repositoryDao = repositoryDao;
        this.logService = logService;

        this.requestEvaluator = new BaseRequestEvaluator(contextsDao, scriptService) {
            // Evaluates with the contexts DAO set last through setContextsDao.
            @Override
            protected Promise<String> evaluate(String expression, RepositoryDao repositoryDao) {
                return scriptService.evaluate(expression, TestRunnerImpl.this.contextsDao, repositoryDao);
            }

            @Override
            protected String encodeQueryString(String query) {
                return queryParameterEncoder.apply(query);
            }

            @Override
            protected String decodeQueryString(String query) {
                return queryParameterDecoder.apply(query);
            }
        };
    }

    /**
     * Throws IllegalArgumentException for a null scenario and otherwise returns the stream at
     * once; results are pushed to it as stages complete.
     */
    @Override
    public AsyncStream<TestCaseResult> run(final ScenarioTo testScenario) {
        if (testScenario == null) {
            throw new IllegalArgumentException("The 'testCase' argument cannot be a null.");
        }
        stream = new WritableStream<>();
        // Requests run in the scenario's request order.
        ComparatorUtils.sortHttpRequests(testScenario);

        // Checked after sorting: a scenario with a null or empty request list gets an already
        // closed stream, and no result is ever emitted.
        if (Objects.isNullOrEmpty(testScenario.getHttpRequests())) {
            stream.close();
            return stream;
        }

        // This single object is shared by every emission, so stream consumers see it change
        // between and after accepts.
        final TestCaseResultImpl result = new TestCaseResultImpl()
                .setName(testScenario.getName())
                .setFullName(EntityUtils.generateDottedName(testScenario))
                .setState(TestResult.State.InProgress);

        // Every request gets an entry before any is sent, so the first emission already lists all
        // requests, with those not yet run still InProgress.
        for (HttpRequestTo request : testScenario.getHttpRequests()) {
            TestResultImpl testResult = new TestResultImpl();
            testResult.setState(TestResult.State.InProgress);
            testResult.setHttpRequest(request);
            result.getTestResults().add(testResult);
        }

        // Each pass chains the next stage onto the completion of the previous one, so requests run
        // strictly in sorted order. All stages are wired here up front; once the stream is closed,
        // the remaining stages resolve without sending.
        Promise<Void> promise = Promises.when();
        for (final TestResult testResult : result.getTestResults()) {
            promise = run(promise, testResult)
                    .doOnResolve(new FunctionalUtils.Consumer<Void>() {
                        @Override
                        public void consume(Void whatever) {
                            // Stopped earlier by a failing request or by cancel(), so this stage
                            // emits nothing.
                            if (stream.isClosed()) {
                                return;
                            }
                            // Example: with three requests where the second fails, this computes
                            // the final state, emits it, leaves the third request skipped and
                            // closes the stream; the third stage then sees the closed stream and
                            // resolves without sending.
                            if (TestResult.State.Failure == testResult.getState()
                                    || TestResult.State.Error == testResult.getState()) {
                                // if this request has an error or failure then close the stream
                                // and stop further execution
                                computeFinalScenarioState(result);
                                if (!stream.isClosed()) {
                                    stream.accept(result);
                                    stream.close();
                                }
                            } else {
                                // Progress emission; the scenario state is still InProgress at
                                // this point.
                                stream.accept(result);
                            }
                        }
                    });
        }

        // Runs after the last stage. If nothing stopped the chain, it sets the final state and
        // makes the last emission; if a failure or cancel() already closed the stream, it returns
        // without emitting again.
        promise.doOnResolve(new FunctionalUtils.Consumer<Void>() {
            @Override
            public void consume(Void whatever) {
                if (stream.isClosed()) {
                    return;
                }
                computeFinalScenarioState(result);
                if (!stream.isClosed()) {
                    stream.accept(result);
                    stream.close();
                }
            }
        });

        return stream;
    }

    /**
     * Entries still InProgress become null, meaning skipped. The scenario is then Error if any
     * request is Error, otherwise Failure if any is Failure, otherwise Ok. Example: request states
     * Ok, Failure, InProgress become Ok, Failure, null, and the scenario is Failure.
     */
    private void computeFinalScenarioState(TestCaseResult result) {
        // calculate state of scenario result
        Map<TestResult.State, List<TestResult>> resultsByState =
                Sequence.of(result.getTestResults()).groupBy(new Function<TestResult, TestResult.State>() {
                    @Override
                    public TestResult.State apply(TestResult testResult) {
                        return testResult.getState();
                    }
                });
        // all incomplete will be marked as skipped
        Sequence.of(resultsByState.get(TestResult.State.InProgress)).each(new FunctionalUtils.Consumer<TestResult>() {
            @Override
            public void consume(TestResult testResult) {
                testResult.setState(null); // mark as skipped
            }
        });
        // Error is checked before Failure, so a scenario holding both an Error and a Failure ends
        // as Error.
        result.setState(TestResult.State.Ok);
        if (resultsByState.containsKey(TestResult.State.Error)) {
            result.setState(TestResult.State.Error);
        } else if (resultsByState.containsKey(TestResult.State.Failure)) {
            result.setState(TestResult.State.Failure);
        }
    }

    /**
     * Execute single http request, evaluate assertion and populate results.
     */
    private Promise<Void> run(Promise<Void> promise, final TestResult result) {
        // If the stream is already closed when stages are wired, this stage returns the promise
        // from Promises.when() and does not wait on the previous stage.
        if (stream.isClosed()) {
            return Promises.when();
        }
        // The returned promise comes from this deferred and not from the handler chain, so the
        // stage counts as finished only when a branch below calls resolve(); the assertion path
        // resolves it later from its own callback.
        final Deferred<Void> deferred = new DeferredImpl<>();
        promise.then(new PromiseHandler<Void>() {
            @Override
            public Object on(Void param) {
                // Closed while waiting for the previous stage, so this stage finishes without
                // evaluating or sending.
                if (stream.isClosed()) {
                    deferred.resolve();
                    return Promises.when();
                }
                logService.fine(TestRunnerImpl.class, "run(" + result.getHttpRequest().getName() + "')");
                // Evaluates the request's expressions against the runner's repository into the
                // effective request that is actually sent; if evaluation fails, the last handler
                // marks the request Error.
                return requestEvaluator.effective(result.getHttpRequest(), repositoryDao)
                        .then(new PromiseHandler<HttpRequestTo>() {
                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public Object on(final HttpRequestTo effective) {
                                // Stopped during evaluation, so the request is not sent.
                                if (stream.isClosed()) {
                                    deferred.resolve();
                                    logService.fine(TestRunnerImpl.class,
                                            " - request evaluation finished for - (" + result.getHttpRequest().getName() + ")");
                                    return Promises.when();
                                }
                                // A failed send goes to the second handler below, which marks the
                                // request Error.
                                return httpClient.send(effective)
                                        .then(new PromiseHandler<HttpClientResultTo>() {
                                            @Override
                                            public Object on(final HttpClientResultTo httpResult) {
                                                // Stopped while the request was in flight, so the
                                                // response is neither added to history nor judged.
                                                if (stream.isClosed()) {
                                                    deferred.resolve();
                                                    logService.fine(TestRunnerImpl.class,
                                                            " - request sent for - (" + result.getHttpRequest().getName() + ")");
                                                    return Promises.when();
                                                }
                                                logService.fine(TestRunnerImpl.class,
                                                        " - adding to history - (" + result.getHttpRequest().getName() + ")");
                                                // History receives the original request and its id,
                                                // not the evaluated one, along with the raw result
                                                // even when that is null. A rejected callback
                                                // promise is turned into an Error by errorResolver.
                                                return callback.onRequestComplete(result.getHttpRequest().getId(),
                                                        result.getHttpRequest(), httpResult)
                                                        .then(new PromiseHandler<Void>() {

                                                            @Override
                                                            public Object on(Void param) {
                                                                logService.fine(TestRunnerImpl.class,
                                                                        " - added to history - (" + result.getHttpRequest().getName() + ")");
                                                                if (httpResult != null) {
                                                                    result.setHttpResult(httpResult);
                                                                    // Enabled assertions replace the status-code check.
                                                                    // evaluateAssertions sets state and message and
                                                                    // resolves the deferred itself, so this branch
                                                                    // returns early.
                                                                    if (atLeastOneEnabledAssertion(effective.getAssertions())) {
                                                                        return evaluateAssertions(effective, httpResult, deferred, result, logService);
                                                                    }
                                                                    // mark as ok if the requests succeeded
                                                                    // if the defined response range is defined as accepted
                                                                    result.setState(TestResult.State.Ok);
                                                                    // Without a status code in the response, the request
                                                                    // stays Ok.
                                                                    if (httpResult.getResponse() != null
                                                                            && httpResult.getResponse().getStatus() != null
                                                                            && httpResult.getResponse().getStatus().getCode() != null) {
                                                                        // True when any accepted range contains the response
                                                                        // code.
                                                                        final boolean isValid =
                                                                                Sequence.of(acceptedCodeRanges)
                                                                                        .some(new Sequence.Predicate<HttpStatusCodeRange>() {
                                                                                            @Override
                                                                                            public boolean test(HttpStatusCodeRange acceptableStatusCode) {
                                                                                                return acceptableStatusCode.contains(
                                                                                                        httpResult.getResponse().getStatus().getCode());
                                                                                            }
                                                                                        });
                                                                        // A code inside HttpStatusCodeRange.ZERO is an Error
                                                                        // even if an accepted range also holds it, because
                                                                        // this test comes first. Any other code outside
                                                                        // every accepted range is a Failure whose message
                                                                        // carries the code.
                                                                        if (HttpStatusCodeRange.ZERO.contains(httpResult.getResponse().getStatus().getCode())) {
                                                                            result.setState(TestResult.State.Error);
                                                                            result.setMessage("The server may be unavailable");
                                                                        } else if (!isValid) {
                                                                            result.setState(TestResult.State.Failure);
                                                                            result.setMessage("Response status code is " + httpResult.getResponse().getStatus().getCode());
                                                                        }
                                                                    }
                                                                } else {
                                                                    // A null result from the client is an Error, and its
                                                                    // status is never checked.
                                                                    result.setMessage("Unknown Error: null response");
                                                                    result.setState(TestResult.State.Error);
                                                                }
                                                                result.setHttpResult(httpResult);
                                                                deferred.resolve();
                                                                logService.fine(TestRunnerImpl.class,
                                                                        " - error - (" + result.getHttpRequest().getName() + "')");
                                                                return null;
                                                            }

                                                        })
                                                        .onError(errorResolver(result, deferred));

                                            }
                                        }, new PromiseHandler<Throwable>() {
                                            @Override
                                            public Object on(Throwable param) {
                                                if (stream.isClosed()) {
                                                    // do nothing
                                                    return null;
                                                }
                                                // A failed send marks the request Error with the
                                                // exception and its message, then resolves the stage
                                                // so that the stop check after the stage runs.
                                                result.setThrowable(param);
                                                result.setMessage(param.getMessage());
                                                result.setState(TestResult.State.Error);
                                                logService.fine(TestRunnerImpl.class,
                                                        " - error - (" + result.getHttpRequest().getName() + "')");
                                                deferred.resolve();
                                                return null;
                                            }
                                        });
                            }
                        }, new PromiseHandler<Throwable>() {
                            @Override
                            public Object on(Throwable param) {
                                // A failed evaluation is handled like a failed send: nothing is
                                // sent and history is not told. This handler does not check
                                // whether the stream is closed.
                                result.setThrowable(param);
                                result.setMessage(param.getMessage());
                                result.setState(TestResult.State.Error);
                                logService.fine(TestRunnerImpl.class,
                                        " - error - (" + result.getHttpRequest().getName() + "')");
                                deferred.resolve();
                                return null;
                            }
                        });
            }
        });
        return deferred.promise();
    }

    /**
     * True when any assertion in the list is enabled according to EntityUtils.isEnabled.
     */
    private boolean atLeastOneEnabledAssertion(List<AssertionTo> assertions) {
        return Sequence.of(assertions).some(new Sequence.Predicate<AssertionTo>() {
            @Override
            public boolean test(AssertionTo assertion) {
                return EntityUtils.isEnabled(assertion);
            }
        });
    }

    /**
     * Builds one AssertionResultTo per non-null assertion, disabled ones included, lets the engine
     * fill them, then folds their states into the request result. It returns null at once; the
     * stage ends only when the engine's promise settles and the deferred is resolved.
     */
    private Object evaluateAssertions(HttpRequestTo effective, HttpClientResultTo httpResult,
            final Deferred<Void> deferred, final TestResult result, final LogService log) {
        final List<AssertionResultTo> results = new ArrayList<>();
        // prepare assertion results
        for (AssertionTo assertion : effective.getAssertions()) {
            if (assertion != null) {
                results.add(new AssertionResultTo(assertion));
            }
        }
        // Uses the contexts and repository DAOs set on the runner at this moment, which
        // setContextsDao and setRepositoryDao may have replaced since construction.
        assertionEngine.evaluate(results, httpResult, contextsDao, repositoryDao)
                .then(new PromiseHandler<Void>() {
                    @Override
                    public Object on(Void param) {
                        if (stream.isClosed()) {
                            deferred.resolve();
                            return Promises.when();
                        }
                        // Fold: Error beats Failure, and Failure beats Ok; entries with a null
                        // state are skipped, and once the request is Error nothing changes it.
                        // Example: starting from InProgress, assertion states Ok, Failure, Ok,
                        // Error give Ok, Failure, Failure, Error. If every entry is null, the
                        // request stays InProgress.
                        for (AssertionResultTo ar : results) {
                            if (ar.getState() == null) {
                                continue;
                            }
                            if (result.getState() == TestResult.State.Failure) {
                                // only an error overrides a failure
                                if (ar.getState() == AssertionResultTo.State.Error) {
                                    setErrorStateAndMessageFromAssertion(ar, result);
                                }
                            } else if (result.getState() == null
                                    || result.getState() == TestResult.State.InProgress
                                    || result.getState() == TestResult.State.Ok) {
                                setStateAndMessageFromAssertion(result, ar);
                            }
                        }
                        // Stores the whole list, including entries whose state stayed null.
                        result.setAssertionResults(results);
                        deferred.resolve();
                        log.fine(TestRunnerImpl.class,
                                " - assertions evaluated for - (" + result.getHttpRequest().getName()
                                        + "') with " + results.size() + " results");
                        return null;
                    }
                })
                .onError(errorResolver(result, deferred));
        return null;
    }

    /**
     * Marks the request Error and resolves, as a failed send does, so the scenario still ends and
     * closes its stream.
     */
    private PromiseHandler<Throwable> errorResolver(final TestResult result, final Deferred<Void> deferred) {
        // Produces a separate handler for each use, each bound to its own request result and
        // deferred.
        return new PromiseHandler<Throwable>() {
            @Override
            public Object on(Throwable param) {
                result.setThrowable(param);
                result.setMessage(param.getMessage());
                result.setState(TestResult.State.Error);
                deferred.resolve();
                return null;
            }
        };
    }

    private void setErrorStateAndMessageFromAssertion(AssertionResultTo ar, TestResult result) {
        completeResultMessage(result, ar, AssertionResultTo.State.Error);
        result.setState(TestResult.State.Error);
    }

    private void setStateAndMessageFromAssertion(TestResult result, AssertionResultTo ar) {
        // The caller applies this only while the request is null, InProgress or Ok, so an Ok
        // assertion never downgrades a Failure; states other than these three are ignored.
        switch (ar.getState()) {
            case Error:
                setErrorStateAndMessageFromAssertion(ar, result);
                break;
            case Failure:
                completeResultMessage(result, ar, AssertionResultTo.State.Failure);
                result.setState(TestResult.State.Failure);
                break;
            case Ok:
                result.setState(TestResult.State.Ok);
                break;
            default:
                break;
        }
    }

    /**
     * Each message overwrites the one before, so the request keeps only the last message of the
     * given state; if there are none, the earlier message stays.
     */
    private void completeResultMessage(TestResult result, AssertionResultTo ar, AssertionResultTo.State state) {
        for (AssertionResultTo.AssertionResultMessage message : ar.getMessages(state)) {
            result.setMessage(message.message);
        }
    }

    @Override
    public Promise<Void> cancel() {
        // Closing the stream is the signal every stage checks, and it also blocks the final
        // emission. An in-flight request is aborted only when the client reports one pending.
        if (stream != null && !stream.isClosed()) {
            stream.close();
        }
        if (httpClient.isPending()) {
            httpClient.cancel();
        }
        // Returns at once; stages already running end on their own when they next see the closed
        // stream.
        return Promises.when();
    }

    @Override
    public TestRunner setContextsDao(ContextsDao contextsDao) {
        // Applies to evaluations and assertion runs that start afterwards, including those of a
        // run in progress.
        this.contextsDao = contextsDao;
        return this;
    }

    @Override
    public TestRunner setRepositoryDao(RepositoryDao repositoryDao) {
        this.repositoryDao = repositoryDao;
        return this;
    }

}
