/*
 * Evaluates test assertions against the result of an HTTP call and writes the outcome into each
 * assertion object: a state of Ok, Failure or Error, the actual value seen, and HTML-escaped
 * messages. The public evaluate methods first expand the assertion's path and then its expected
 * value through the script service. doEvalStep2 then dispatches on the subject to one of several
 * checks: latency, status message or code, body length or text, or header. JSON and XML body
 * checks go to two helper engines built in the constructor. Each check reads the expected value as
 * the evaluated value when that is non-blank, and otherwise as the raw value. Header and body
 * equality go through compare, which tries whole numbers, then decimals, then HTTP dates, then
 * case-insensitive text.
 */
package org.tordefen.dhc.tests.asserts.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.PromiseHandler;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.async.impl.DeferredImpl;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.html.HtmlKit;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.net.http.HeaderUtils;
import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.HttpDate;
import org.tordefen.dhc.net.http.response.HttpResponseTo;
import org.tordefen.dhc.platform.blob.Blob;
import org.tordefen.dhc.platform.blob.BlobReader;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.xml.XmlEngine;
import org.tordefen.dhc.script.ScriptService;
import org.tordefen.dhc.tests.asserts.AssertionEngine;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;
import org.tordefen.dhc.utils.BiFunction;
import org.tordefen.dhc.utils.EntityUtils;
import org.tordefen.dhc.utils.Holder;
import org.tordefen.dhc.utils.Maybe;
import org.tordefen.dhc.utils.Objects;
import org.tordefen.dhc.utils.StringUtils;

/**
 * Holds no per-run state of its own: every result goes into the AssertionResultTo passed in, so
 * one instance can serve many assertions. Each run clears and rewrites the fields of its
 * assertion, so one assertion object is not meant to be evaluated twice at the same time.
 */
public class AssertionEngineImpl implements AssertionEngine {

    /**
     * Parses date strings in compare as the third fallback, and is handed to both sub-engines so
     * that all subjects read dates the same way.
     */
    private final HttpDate httpDate;
    /**
     * Reads response body blobs as text for the body-content checks. It is shared with both
     * sub-engines.
     */
    private final BlobReader blobReader;
    /**
     * Escapes expected and actual values before they are placed into messages. The messages write
     * angle brackets as entities, so the message text is HTML.
     */
    private final HtmlKit htmlKit;
    /**
     * Expands the assertion's path and value expressions against the contexts and the repository
     * before any check runs.
     */
    private final ScriptService scriptSvc;
    private final LogService log;
    /**
     * Handles the ResponseXmlBody subject. It is created here rather than passed in, so it always
     * shares this engine's date parser, blob reader and HTML kit.
     */
    private final XmlAssertionEngineImpl xmlAssert;
    /**
     * Handles the ResponseJsonBody subject. It is built like the XML engine and also receives the
     * log service.
     */
    private final JsonAssertionEngineImpl jsonAssert;

    public AssertionEngineImpl(
        JsonEngine jsonEngine,
        XmlEngine xmlEngine,
        HttpDate httpDate,
        BlobReader blobReader,
        HtmlKit htmlKit,
        ScriptService scriptSvc,
        LogService log
    ) {
        this.httpDate = httpDate;
        this.blobReader = blobReader;
        this.htmlKit = htmlKit;
        this.scriptSvc = scriptSvc;
        this.log = log;
        xmlAssert = new XmlAssertionEngineImpl(xmlEngine, httpDate, blobReader, htmlKit);
        jsonAssert = new JsonAssertionEngineImpl(jsonEngine, httpDate, blobReader, htmlKit, log);
    }

    /**
     * Runs one assertion as a chain: expand the path if one is set, then expand the value, then
     * run the subject-specific check. The returned promise follows the end of that chain.
     */
    @Override
    public Promise<Void> evaluate(final AssertionResultTo assertion,
                                  final HttpClientResultTo result,
                                  final ContextsDao contextsDao,
                                  final RepositoryDao repositoryDao) {
        log.fine(getClass(), "evaluate()");
        // Clearing the state, evaluated path, evaluated value and messages first means a rerun
        // starts without leftovers from a previous run. An assertion that is disabled, or has no
        // subject or no comparison, keeps this null state and gets an already resolved promise.
        assertion.setState(null);
        assertion.setEvaluatedPath(null);
        assertion.setEvaluatedValue(null);
        assertion.getMessages().clear();
        if (EntityUtils.isEnabled(assertion)
                && assertion.getSubject() != null
                && assertion.getComparison() != null) {
            // A blank path has nothing to expand, so the chain goes straight to value expansion.
            if (StringUtils.isBlank(assertion.getPath())) {
                return doEvalStep1(assertion, result, contextsDao, repositoryDao);
            } else {
                log.fine(getClass(), "doEvaluate()");
                // Only the expanded result, stored as the evaluated path, is read later, by
                // evalHeader. doEvalStep2 still selects 'message' and 'length' by the raw path.
                return scriptSvc.evaluate(assertion.getPath(), contextsDao, repositoryDao)
                    .then(new PromiseHandler<String>() {
                        @Override
                        public Object on(String path) {
                            assertion.setEvaluatedPath(path);
                            return doEvalStep1(assertion, result, contextsDao, repositoryDao);
                        }
                    }, new PromiseHandler<Throwable>() {
                        @Override
                        public Object on(Throwable throwable) {
                            // A failed path expansion does not stop evaluation. The evaluated path
                            // stays null, so evalHeader falls back to the raw path.
                            return doEvalStep1(assertion, result, contextsDao, repositoryDao);
                        }
                    });
            }
        }
        return Promises.when(null);
    }

    private Promise<Void> doEvalStep1(final AssertionResultTo assertion,
                                      final HttpClientResultTo result,
                                      final ContextsDao contextsDao,
                                      final RepositoryDao repositoryDao) {
        // Second stage: expands the expected value when one is present, then hands off to
        // doEvalStep2. A script error is only logged. The check then uses the raw value, because
        // the evaluated value stays null.
        log.fine(getClass(), "doEvaluateStep1()");
        if (!StringUtils.isBlank(assertion.getValue())) {
            return scriptSvc.evaluate(assertion.getValue(), contextsDao, repositoryDao)
                .then(new PromiseHandler<String>() {
                    @Override
                    public Object on(String value) {
                        // Stored so that every check prefers it over the raw value whenever it is
                        // non-blank.
                        assertion.setEvaluatedValue(value);
                        return doEvalStep2(assertion, result);
                    }
                }, new PromiseHandler<Throwable>() {
                    @Override
                    public Object on(Throwable throwable) {
                        log.fine(AssertionEngineImpl.class, throwable.getMessage());
                        return doEvalStep2(assertion, result);
                    }
                });
        } else {
            return doEvalStep2(assertion, result);
        }
    }

    private Promise<Void> doEvalStep2(final AssertionResultTo assertion,
                                      final HttpClientResultTo result) {
        // Dispatches on the subject with the response taken from the result, or null when there is
        // no result. Most checks then return without setting a state. The latency, status code and
        // body length checks validate the expected number first, so they can still report Error.
        // Subjects not listed here leave the state null.
        log.fine(getClass(), "doEvaluateStep2()");
        if (assertion.getSubject() != null) {
            log.fine(getClass(), "doEvaluateStep2(" + assertion.getSubject() + ")");
            switch (assertion.getSubject()) {
                case Response:
                    return evalResponse(assertion, result);
                case ResponseStatus:
                    // The exact raw path 'message', compared case-sensitively, selects the status
                    // message check. Any other path, including a blank one, compares the numeric
                    // status code.
                    if ("message".equals(assertion.getPath())) {
                        return evalStatusMessage(assertion, result != null ? result.getResponse() : null);
                    } else {
                        return evalStatusCode(assertion, result != null ? result.getResponse() : null);
                    }
                case ResponseBody:
                    // The exact raw path 'length' compares the body size in bytes. Any other path
                    // compares the body text.
                    if ("length".equals(assertion.getPath())) {
                        return evalBodyLength(assertion, result != null ? result.getResponse() : null);
                    } else {
                        return evalBodyContent(assertion, result != null ? result.getResponse() : null);
                    }
                case ResponseJsonBody:
                    return jsonAssert.evalJsonBody(assertion, result != null ? result.getResponse() : null);
                case ResponseXmlBody:
                    return xmlAssert.evalXmlBody(assertion, result != null ? result.getResponse() : null);
                case ResponseHeader:
                    return evalHeader(assertion, result != null ? result.getResponse() : null);
            }
        }
        return Promises.when();
    }

    @Override
    public Promise<Void> evaluate(final List<AssertionResultTo> assertions,
                                  final HttpClientResultTo result,
                                  final ContextsDao contextsDao,
                                  final RepositoryDao repositoryDao) {
        // Logs how many assertions were passed in, with 0 standing for a null list.
        log.fine(getClass(), "evaluate(" + (assertions != null ? assertions.size() : 0) + ")");
        // A null or empty list yields an already resolved promise without touching anything.
        if (Objects.isNullOrEmpty(assertions)) {
            return Promises.when(null);
        } else {
            // Starts every assertion before waiting on any of them, so their script expansions and
            // blob reads may interleave. Promises.all then combines the promises. All the
            // assertions read the same result object.
            final ArrayList<Promise<Void>> promises = new ArrayList<Promise<Void>>();
            for (AssertionResultTo assertion : assertions) {
                promises.add(evaluate(assertion, result, contextsDao, repositoryDao));
            }
            return Promises.all(promises);
        }
    }

    /**
     * Latency check. The expected value is a whole number of milliseconds, compared with the time
     * between sending the request and receiving the response. Unlike the other checks, it receives
     * the whole call result, because the timestamps live there.
     */
    private Promise<Void> evalResponse(final AssertionResultTo assertion, final HttpClientResultTo response) {
        Integer expectedValue = null;
        // The evaluated value wins when it is non-blank. Otherwise the raw value is used, and it
        // may itself be blank.
        final String stringValue = !StringUtils.isBlank(assertion.getEvaluatedValue()) ?
                assertion.getEvaluatedValue() : assertion.getValue();
        if (!StringUtils.isBlank(stringValue)) {
            try {
                // The value is trimmed before parsing, so ' 250 ' reads as 250. Text such as '2.5'
                // or '250ms' throws. It is then reported as an Error naming the escaped, trimmed
                // input, and no latency is measured.
                expectedValue = Integer.valueOf(stringValue.trim());
            } catch (Exception e) {
                assertion.setState(AssertionResultTo.State.Error);
                assertion.addErrorMessage("Value &lt;" + htmlKit.escape(stringValue.trim()) + "&gt; is not a number.");
                return Promises.when(null);
            }
        }
        // Reached with a null value only when the value was blank, because a non-blank value
        // either parsed or has already returned.
        if (expectedValue == null) {
            assertion.setState(AssertionResultTo.State.Error);
            assertion.addErrorMessage("Value &lt;&gt; is not a number.");
            return Promises.when();
        } else {
            // A null result, or a missing send or receive time, leaves the state null: there is no
            // latency to compare, and the actual value is not updated.
            if (response == null) {
                return Promises.when();
            } else if (response.getRequestSent() != null
                    && response.getResponseReceived() != null) {
                // Example: a request sent at 1000 ms and received at 1250 ms gives a latency of
                // 250. That passes Less with an expected 300 and fails Equals with an expected
                // 200.
                final long latency = response.getResponseReceived().getTime()
                        - response.getRequestSent().getTime();
                assertion.setActualValue(String.valueOf(latency));
                // Comparisons other than the six ordering ones, such as Exists or Contains, match
                // no case here. They leave the state null after the actual value was recorded.
                switch (assertion.getComparison()) {
                    case Equals: {
                        // expectedValue is unboxed and widened to long, so this is a numeric
                        // comparison against the primitive latency.
                        if (expectedValue == latency) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Expected latency: &lt;" + expectedValue + "&gt; ms but was: &lt;" + latency + "&gt; ms.");
                        }
                        break;
                    }
                    case DoesNotEqual: {
                        if (expectedValue != latency) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Expected latency: &lt;" + expectedValue + "&gt; ms is the same.");
                        }
                        break;
                    }
                    case Less: {
                        if (latency < expectedValue) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Latency: &lt;" + latency + "&gt; ms is not less than: &lt;" + expectedValue + "&gt; ms.");
                        }
                        break;
                    }
                    case LessOrEqual: {
                        if (latency <= expectedValue) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Latency: &lt;" + latency + "&gt; ms is not less or equal to: &lt;" + expectedValue + "&gt; ms.");
                        }
                        break;
                    }
                    case Greater: {
                        if (latency > expectedValue) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Latency: &lt;" + latency + "&gt; ms is not greater than: &lt;" + expectedValue + "&gt; ms.");
                        }
                        break;
                    }
                    case GreateOrEqual: {
                        if (latency >= expectedValue) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Latency: &lt;" + latency + "&gt; ms is not greater or equal to: &lt;" + expectedValue + "&gt; ms.");
                        }
                        break;
                    }
                }
            }
        }
        return Promises.when();
    }

    private Promise<Void> evalStatusMessage(final AssertionResultTo assertion, final HttpResponseTo response) {
        if (response == null) {
            return Promises.when();
        }
        // Unlike the numeric checks, this one returns on a null response before reading the
        // expected value. The expected value is never trimmed here.
        final String expectedValue = !StringUtils.isBlank(assertion.getEvaluatedValue()) ?
                assertion.getEvaluatedValue() : assertion.getValue();
        // A missing status object is treated like a missing message, so the actual value becomes
        // null.
        String statusMessage = null;
        if (response.getStatus() != null) {
            statusMessage = response.getStatus().getMessage();
        }
        assertion.setActualValue(statusMessage);
        switch (assertion.getComparison()) {
            case Equals: {
                // Equal when both sides are non-blank and match ignoring case, with only the
                // message trimmed, or when both sides are blank. Example: expected 'OK' against
                // message 'ok ' passes. Expected ' OK' fails, because its leading space is kept.
                if ((!StringUtils.isBlank(expectedValue)
                        && !StringUtils.isBlank(statusMessage)
                        && expectedValue.equalsIgnoreCase(statusMessage.trim()))
                        || (StringUtils.isBlank(expectedValue) && StringUtils.isBlank(statusMessage))) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Expected response status message: &lt;" + (expectedValue != null ? htmlKit.escape(expectedValue) : "") + "&gt; but was: &lt;" + (statusMessage != null ? htmlKit.escape(statusMessage) : "") + "&gt;.");
                }
                break;
            }
            case DoesNotEqual: {
                // Ok when exactly one side is blank, or when both differ ignoring case. When both
                // are blank, the state stays null and no message is added, because a failure is
                // recorded only for a non-blank expected value.
                if ((!StringUtils.isBlank(expectedValue)
                        && !StringUtils.isBlank(statusMessage)
                        && !expectedValue.equalsIgnoreCase(statusMessage.trim())
                        || (StringUtils.isBlank(expectedValue) && !StringUtils.isBlank(statusMessage))
                        || (!StringUtils.isBlank(expectedValue) && StringUtils.isBlank(statusMessage)))) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedValue)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response status message: &lt;" + htmlKit.escape(expectedValue) + "&gt; is the same.");
                    }
                }
                break;
            }
            // Exists and DoesNotExist look only at the message. The expected value plays no part
            // in them.
            case Exists: {
                if (!StringUtils.isBlank(statusMessage)) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response status message: &lt;" + (statusMessage != null ? htmlKit.escape(statusMessage) : "") + "&gt; is missing or is a blank expectedValue.");
                }
                break;
            }
            case DoesNotExist: {
                if (StringUtils.isBlank(statusMessage)) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response status message: &lt;" + htmlKit.escape(statusMessage) + "&gt; exits.");
                }
                break;
            }
            case Contains: {
                // Case-insensitive substring test on the untrimmed message: 'found' is contained
                // in 'Not Found'. A blank expected value leaves the state null.
                if (!StringUtils.isBlank(statusMessage)
                        && !StringUtils.isBlank(expectedValue)
                        && statusMessage.toLowerCase().contains(expectedValue.toLowerCase())) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedValue)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response status message: &lt;" + (statusMessage != null ? htmlKit.escape(statusMessage) : "") + "&gt; does not contain: &lt;" + htmlKit.escape(expectedValue) + "&gt;.");
                    }
                }
                break;
            }
            case DoesNotContain: {
                // Ok only when both sides are non-blank and the message lacks the text. With a
                // blank message or a blank expected value, neither branch records anything, so the
                // state stays null.
                if (!StringUtils.isBlank(statusMessage)
                        && !StringUtils.isBlank(expectedValue)
                        && !statusMessage.toLowerCase().contains(expectedValue.toLowerCase())) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedValue) && !StringUtils.isBlank(statusMessage)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response status message: &lt;" + htmlKit.escape(statusMessage) + "&gt; contains: &lt;" + htmlKit.escape(expectedValue) + "&gt;.");
                    }
                }
                break;
            }
        }
        return Promises.when();
    }

    private Promise<Void> evalStatusCode(final AssertionResultTo assertion, final HttpResponseTo response) {
        Integer expectedValue = null;
        // The expected value is parsed before the response is looked at, so a bad or blank value
        // is reported as Error even when there is no response.
        final String expectedValueAsString = !StringUtils.isBlank(assertion.getEvaluatedValue()) ?
                assertion.getEvaluatedValue() : assertion.getValue();
        if (!StringUtils.isBlank(expectedValueAsString)) {
            try {
                expectedValue = Integer.valueOf(expectedValueAsString.trim());
            } catch (Exception e) {
                assertion.setState(AssertionResultTo.State.Error);
                // On a parse error the raw expected text is stored as the actual value. The
                // latency check does not do this.
                assertion.setActualValue(expectedValueAsString);
                assertion.addErrorMessage("Value &lt;" + htmlKit.escape(expectedValueAsString.trim()) + "&gt; is not a number.");
                return Promises.when(null);
            }
        }
        if (expectedValue == null) {
            // A blank expected value ends here with an Error.
            return fillNotANumberInAssertion(assertion, expectedValueAsString);
        } else {
            if (response == null) {
                return Promises.when(null);
            } else {
                Integer statusCode = null;
                if (response.getStatus() != null) {
                    statusCode = response.getStatus().getCode();
                }
                // String.valueOf on a null Integer gives the text 'null', which becomes the actual
                // value when the response has no status.
                assertion.setActualValue(String.valueOf(statusCode));
                switch (assertion.getComparison()) {
                    case Equals: {
                        // Each case skips a missing status code with break. That leaves the state
                        // null instead of recording a failure.
                        if (statusCode == null) {
                            break;
                        } else if (expectedValue.intValue() == statusCode.intValue()) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Expected response status code: &lt;" + expectedValue + "&gt; but was: &lt;" + statusCode + "&gt;.");
                        }
                        break;
                    }
                    case DoesNotEqual: {
                        if (statusCode == null) {
                            break;
                        } else if (expectedValue.intValue() != statusCode.intValue()) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Response status code: &lt;" + expectedValue + "&gt; is the same.");
                        }
                        break;
                    }
                    // Example: expected 400 with code 204 passes Less, because the unboxed values
                    // give 204 < 400. Code 404 fails with both numbers in the message.
                    case Less: {
                        if (statusCode == null) {
                            break;
                        } else if (statusCode < expectedValue) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Response status code: &lt;" + statusCode + "&gt; is not less than: &lt;" + expectedValue + "&gt;.");
                        }
                        break;
                    }
                    case LessOrEqual: {
                        if (statusCode == null) {
                            break;
                        } else if (statusCode <= expectedValue) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Response status code: &lt;" + statusCode + "&gt; is not less or equal to: &lt;" + expectedValue + "&gt;.");
                        }
                        break;
                    }
                    case Greater: {
                        if (statusCode == null) {
                            break;
                        } else if (statusCode > expectedValue) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Response status code: &lt;" + statusCode + "&gt; is not greater than: &lt;" + expectedValue + "&gt;.");
                        }
                        break;
                    }
                    case GreateOrEqual: {
                        if (statusCode == null) {
                            break;
                        } else if (statusCode >= expectedValue) {
                            assertion.setState(AssertionResultTo.State.Ok);
                        } else {
                            assertion.setState(AssertionResultTo.State.Failure);
                            assertion.addFailureMessage("Response status code: &lt;" + statusCode + "&gt; is not greater or equal to: &lt;" + expectedValue + "&gt;.");
                        }
                        break;
                    }
                }
            }
        }
        return Promises.when();
    }

    private Promise<Void> fillNotANumberInAssertion(final AssertionResultTo assertion,
                                                    final String expectedValueAsString) {
        // Shared by the status code and body length checks for a blank expected value. It sets the
        // Error state, records the blank or null text as the actual value, and adds a message with
        // empty brackets.
        assertion.setState(AssertionResultTo.State.Error);
        assertion.setActualValue(expectedValueAsString);
        assertion.addErrorMessage("Value &lt;&gt; is not a number.");
        return Promises.when(null);
    }

    private Promise<Void> evalBodyLength(final AssertionResultTo assertion, final HttpResponseTo response) {
        Integer expectedValue = null;
        // The evaluated value wins when non-blank. Otherwise the raw value is used, and trimming
        // happens only inside the parse below.
        final String expectedValueAsString = !StringUtils.isBlank(assertion.getEvaluatedValue()) ?
                assertion.getEvaluatedValue() : assertion.getValue();
        if (!StringUtils.isBlank(expectedValueAsString)) {
            try {
                expectedValue = Integer.valueOf(expectedValueAsString.trim());
            } catch (Exception e) {
                // A value that is not a whole number, such as '1.5' or '1kB', ends the check as an
                // Error. The untrimmed text is kept as the actual value.
                assertion.setState(AssertionResultTo.State.Error);
                assertion.setActualValue(expectedValueAsString);
                assertion.addErrorMessage("Value &lt;" + htmlKit.escape(expectedValueAsString.trim()) + "&gt; is not a number.");
                return Promises.when();
            }
        }
        if (expectedValue == null) {
            return fillNotANumberInAssertion(assertion, expectedValueAsString);
        } else {
            // A null response leaves the state null, but only after the expected number has been
            // checked.
            if (response == null) {
                return Promises.when(null);
            } else {
                // Only a non-empty blob is measured, by its size in bytes. A missing body or an
                // empty blob counts as length 0, so expected 0 with Equals passes on a bodiless
                // response.
                if (response.getBody() != null && !Objects.isNullOrEmpty(response.getBody().getBlob())) {
                    // The deferred resolves on both outcomes of the inner promise, so the caller's
                    // promise completes either way.
                    final Deferred<Void> deferred = new DeferredImpl<Void>();
                    doEvalBodyLength(assertion, expectedValue, response.getBody().getBlob().size())
                        .then(new PromiseHandler<Void>() {
                            @Override
                            public Object on(Void aVoid) {
                                deferred.resolve(null);
                                return null;
                            }
                        }, new PromiseHandler<Throwable>() {
                            @Override
                            public Object on(Throwable throwable) {
                                deferred.resolve(null);
                                return null;
                            }
                        });
                    return deferred.promise();
                } else {
                    return doEvalBodyLength(assertion, expectedValue, 0);
                }
            }
        }
    }

    /**
     * A synchronous comparison of two ints. Example: expected 100 against an actual 120 fails
     * LessOrEqual and passes Greater. Comparisons without an ordering meaning, such as Contains,
     * leave the state null after the actual value is set.
     */
    private Promise<Void> doEvalBodyLength(final AssertionResultTo assertion, int expectedValue, int actualValue) {
        assertion.setActualValue(String.valueOf(actualValue));
        switch (assertion.getComparison()) {
            case Equals: {
                if (actualValue == expectedValue) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Expected response body length: &lt;" + expectedValue + "&gt; bytes but was: &lt;" + actualValue + "&gt; bytes.");
                }
                break;
            }
            case DoesNotEqual: {
                if (actualValue != expectedValue) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body length: &lt;" + expectedValue + "&gt; bytes is the same.");
                }
                break;
            }
            case Less: {
                if (actualValue < expectedValue) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body length: &lt;" + actualValue + "&gt; bytes is not less than: &lt;" + expectedValue + "&gt; bytes.");
                }
                break;
            }
            case LessOrEqual: {
                if (actualValue <= expectedValue) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body length: &lt;" + actualValue + "&gt; bytes is not less or equal to: &lt;" + expectedValue + "&gt; bytes.");
                }
                break;
            }
            case Greater: {
                if (actualValue > expectedValue) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body length: &lt;" + actualValue + "&gt; bytes is not greater than: &lt;" + expectedValue + "&gt; bytes.");
                }
                break;
            }
            case GreateOrEqual: {
                if (actualValue >= expectedValue) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body length: &lt;" + actualValue + "&gt; bytes is not greater or equal to: &lt;" + expectedValue + "&gt; bytes.");
                }
                break;
            }
        }
        return Promises.when(null);
    }

    /**
     * Check response body.
     */
    private Promise<Void> evalBodyContent(final AssertionResultTo assertion,
                                          final HttpResponseTo response) {
        // Body text check. A null response returns without setting a state. Otherwise the expected
        // value goes through getNonBlankValue, and the blob goes to doEvalBodyContent. When the
        // body or blob is absent or empty, null is passed instead of the blob.
        log.fine(getClass(), "evalBodyContent()");
        if (response == null) {
            return Promises.when(null);
        }
        final String value = getNonBlankValue(assertion);
        if (response.getBody() != null
                && response.getBody().getBlob() != null
                && response.getBody().getBlob().size() > 0) {
            // Both handlers resolve the deferred, so the promise returned here completes even when
            // the inner check was rejected. The state stays whatever the inner check set.
            final Deferred<Void> deferred = new DeferredImpl<Void>();
            doEvalBodyContent(assertion, value, response.getBody().getBlob())
                    .then(new PromiseHandler<Void>() {
                        @Override
                        public Object on(Void aVoid) {
                            deferred.resolve();
                            return null;
                        }
                    }, new PromiseHandler<Throwable>() {
                        @Override
                        public Object on(Throwable throwable) {
                            deferred.resolve();
                            return null;
                        }
                    });
            return deferred.promise();
        } else {
            return doEvalBodyContent(assertion, value, null);
        }
    }

    /**
     * Prefers the trimmed evaluated value, then the trimmed raw value. It returns null rather than
     * a blank string when both are blank, so callers test blankness once.
     */
    private String getNonBlankValue(final AssertionResultTo assertion) {
        if (!StringUtils.isBlank(assertion.getEvaluatedValue())) {
            return assertion.getEvaluatedValue().trim();
        } else {
            return !StringUtils.isBlank(assertion.getValue()) ? assertion.getValue().trim() : null;
        }
    }

    private Promise<Void> doEvalBodyContent(final AssertionResultTo assertion,
                                            final String expectedValue,
                                            final Blob actualContent) {
        // A null assertion has nowhere to record anything, so the method returns at once.
        if (assertion == null) {
            return Promises.when();
        }
        log.fine(getClass(), "doEvalBodyContent(" + assertion.getComparison() + ")");
        // The holder lets the reader's callback pass the text out of the anonymous class. The
        // actual value recorded below is whatever the holder contains when that line runs. It
        // stays null for an absent or empty blob, and also when the read reports an error.
        final Holder<String> actualValueHolder = Holder.of(null);
        if (!Objects.isNullOrEmpty(actualContent)) {
            blobReader.readAsText(actualContent, new BlobReader.Handler<String>() {
                @Override
                public void onLoaded(String value) {
                    actualValueHolder.value = value;
                }

                @Override
                public void onError(Object error) {
                }
            });
        }
        assertion.setActualValue(actualValueHolder.value);
        switch (assertion.getComparison()) {
            case Equals: {
                // Empty expected with an empty body passes at once. An empty body with a non-blank
                // expected value fails. A non-empty body with a blank expected value fails, and
                // the message reports the body's byte size.
                if (StringUtils.isBlank(expectedValue) && Objects.isNullOrEmpty(actualContent)) {
                    assertion.setState(AssertionResultTo.State.Ok);
                    return Promises.when(null);
                } else if (Objects.isNullOrEmpty(actualContent)) {
                    if (!StringUtils.isBlank(expectedValue)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Expected response body &lt;" + htmlKit.escape(expectedValue) + "&gt; but was empty.");
                        return Promises.when(null);
                    } else {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Expected empty body but body length was: &lt;" + actualContent.size() + "&gt; bytes.");
                        return Promises.when(null);
                    }
                } else if (StringUtils.isBlank(expectedValue)) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Expected empty body but body length was: &lt;" + actualContent.size() + "&gt; bytes.");
                    return Promises.when(null);
                } else {
                    // Equality needs the text, so the blob is read again here, and the returned
                    // promise resolves only after onLoaded or onError has run.
                    final Deferred<Void> deferred = new DeferredImpl<Void>();
                    blobReader.readAsText(actualContent, new BlobReader.Handler<String>() {
                        @Override
                        public void onLoaded(String o) {
                            // compare makes equality number-aware and otherwise case-insensitive:
                            // body '42' equals expected '042', and body 'OK' equals expected 'ok'.
                            // The body text itself is not trimmed before comparison.
                            if (o != null && compare(o, expectedValue.trim()) == 0) {
                                assertion.setState(AssertionResultTo.State.Ok);
                            } else {
                                assertion.setState(AssertionResultTo.State.Failure);
                                assertion.addFailureMessage("Expected response body &lt;" + htmlKit.escape(expectedValue.trim()) + "&gt; does not match.");
                            }
                            deferred.resolve();
                        }

                        @Override
                        public void onError(Object error) {
                            // A read error resolves the promise without setting a state, so the
                            // state stays null.
                            deferred.resolve();
                        }
                    });
                    return deferred.promise();
                }
            }
            case DoesNotEqual: {
                // Both sides empty counts as the same and fails. Exactly one side empty passes
                // without reading the blob.
                if (StringUtils.isBlank(expectedValue) && (actualContent == null || actualContent.size() == 0)) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body is the same.");
                    return Promises.when(null);
                } else if (actualContent == null || actualContent.size() == 0) {
                    if (!StringUtils.isBlank(expectedValue)) {
                        assertion.setState(AssertionResultTo.State.Ok);
                        return Promises.when(null);
                    } else {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response body is the same.");
                        return Promises.when(null);
                    }
                } else if (StringUtils.isBlank(expectedValue)) {
                    assertion.setState(AssertionResultTo.State.Ok);
                    return Promises.when(null);
                } else {
                    final Deferred<Void> deferred = new DeferredImpl<Void>();
                    blobReader.readAsText(actualContent, new BlobReader.Handler<String>() {
                        @Override
                        public void onLoaded(String o) {
                            // Passes only when compare finds a difference, so body '42' against
                            // expected '042' fails here, because the numbers match.
                            if (o != null && compare(o, expectedValue.trim()) != 0) {
                                assertion.setState(AssertionResultTo.State.Ok);
                            } else {
                                assertion.setState(AssertionResultTo.State.Failure);
                                assertion.addFailureMessage("Expected response body &lt;" + htmlKit.escape(expectedValue.trim()) + "&gt; does not match.");
                            }
                            deferred.resolve();
                        }

                        @Override
                        public void onError(Object error) {
                            // As for Equals, a read error resolves the promise and leaves the
                            // state null.
                            deferred.resolve();
                        }
                    });
                    return deferred.promise();
                }
            }
            case Exists: {
                // Presence means a non-null blob whose size is above zero. The expected value is
                // ignored.
                if (actualContent != null && actualContent.size() > 0) {
                    assertion.setState(AssertionResultTo.State.Ok);
                    return Promises.when(null);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body does not exist.");
                    return Promises.when(null);
                }
            }
            case DoesNotExist: {
                // Passes on a missing or empty blob, then leaves through the break to the final
                // resolved promise.
                if (actualContent != null && actualContent.size() > 0) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body exists.");
                    return Promises.when(null);
                } else {
                    assertion.setState(AssertionResultTo.State.Ok);
                }
                break;
            }
            case Contains: {
                log.fine(getClass(), "evalBodyContent(): Contains");
                // A blank expected value returns with the state null. Unlike the status and header
                // checks, this substring match is case-sensitive and uses the trimmed expected
                // text.
                if (StringUtils.isBlank(expectedValue)) {
                    return Promises.when(null);
                } else if (actualContent == null || actualContent.size() == 0) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response body does not contain &lt;" + htmlKit.escape(expectedValue.trim()) + "&gt;.");
                    return Promises.when(null);
                } else {
                    final Deferred<Void> deferred = new DeferredImpl<Void>();
                    log.fine(getClass(), "evalBodyContent(): Contains: readAsText: " + actualContent);
                    blobReader.readAsText(actualContent, new BlobReader.Handler<String>() {
                        @Override
                        public void onLoaded(String o) {
                            log.fine(getClass(), "evalBodyContent(): Contains: readAsText: onLoaded: " + (o != null ? o.length() : 0));
                            // Example: expected 'id' is found in '{"id":1}', but expected 'ID' is
                            // not.
                            if (o != null && o.contains(expectedValue.trim())) {
                                assertion.setState(AssertionResultTo.State.Ok);
                            } else {
                                assertion.setState(AssertionResultTo.State.Failure);
                                assertion.addFailureMessage("Response body does not contain &lt;" + htmlKit.escape(expectedValue.trim()) + "&gt;.");
                            }
                            deferred.resolve();
                        }

                        @Override
                        public void onError(Object error) {
                            // A read error rejects the inner promise with no state set.
                            deferred.reject(new IllegalStateException());
                        }
                    });
                    return deferred.promise();
                }
            }
            case DoesNotContain: {
                // A blank expected value returns with the state null. An empty body passes without
                // being read, since it cannot contain anything.
                if (StringUtils.isBlank(expectedValue)) {
                    return Promises.when(null);
                } else if (actualContent == null || actualContent.size() == 0) {
                    assertion.setState(AssertionResultTo.State.Ok);
                    return Promises.when(null);
                } else {
                    final Deferred<Void> deferred = new DeferredImpl<Void>();
                    blobReader.readAsText(actualContent, new BlobReader.Handler<String>() {
                        @Override
                        public void onLoaded(String o) {
                            // Case-sensitive, like Contains, so a body holding 'Error' passes a
                            // DoesNotContain check for 'error'.
                            if (o != null && !o.contains(expectedValue.trim())) {
                                assertion.setState(AssertionResultTo.State.Ok);
                            } else {
                                assertion.setState(AssertionResultTo.State.Failure);
                                assertion.addFailureMessage("Response body contains &lt;" + htmlKit.escape(expectedValue.trim()) + "&gt;.");
                            }
                            deferred.resolve();
                        }

                        @Override
                        public void onError(Object error) {
                            // Rejected like Contains; evalBodyContent resolves it.
                            deferred.reject(new IllegalStateException());
                        }
                    });
                    return deferred.promise();
                }
            }
        }
        // Reached only by DoesNotExist and by comparisons with no case here, such as Less. Those
        // leave the state null.
        return Promises.when();
    }

    private Promise<Void> evalHeader(final AssertionResultTo assertion,
                                     final HttpResponseTo response) {
        // A null response returns with no state before the header name is checked.
        if (response == null) {
            return Promises.when(null);
        }
        // The header name comes from the path, with the evaluated path winning when non-blank.
        // Both candidates are trimmed, so ' ETag ' looks up 'ETag'.
        final String stringPath = !StringUtils.isBlank(assertion.getEvaluatedPath()) ?
                assertion.getEvaluatedPath().trim() :
                !StringUtils.isBlank(assertion.getPath()) ? assertion.getPath().trim() : null;
        if (StringUtils.isBlank(stringPath)) {
            assertion.setState(AssertionResultTo.State.Error);
            assertion.addErrorMessage("Response header name is required.");
            return Promises.when(null);
        }
        // The expected value is used untrimmed. Only the Double step of compare ignores
        // surrounding spaces.
        final String expectedString = !StringUtils.isBlank(assertion.getEvaluatedValue()) ? assertion.getEvaluatedValue() : assertion.getValue();
        // null when the header is absent
        final String headerValue = HeaderUtils.findMessageHeaderValue(response.getHeaders(), stringPath);
        assertion.setActualValue(headerValue);
        // Every case except DoesNotExist fails when the header is absent, including DoesNotEqual
        // and DoesNotContain.
        switch (assertion.getComparison()) {
            case Equals: {
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                } else if (!StringUtils.isBlank(expectedString)
                        && !StringUtils.isBlank(headerValue)
                        && compare(expectedString, headerValue) == 0) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Expected header &lt;" + htmlKit.escape(stringPath) + "&gt; value: &lt;" + (expectedString != null ? htmlKit.escape(expectedString) : "") + "&gt; but was: &lt;" + htmlKit.escape(headerValue) + "&gt;.");
                }
                break;
            }
            case DoesNotEqual: {
                // Only equality under compare fails. A blank expected value or an empty header
                // value passes, since the equality branch needs both sides non-blank.
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                } else if (!StringUtils.isBlank(expectedString)
                        && !StringUtils.isBlank(headerValue)
                        && compare(expectedString, headerValue) == 0) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; value: &lt;" + htmlKit.escape(headerValue) + "&gt; is the same.");
                } else {
                    assertion.setState(AssertionResultTo.State.Ok);
                }
                break;
            }
            // Ordering checks compare the header value against the expected value through compare.
            // A header '10' is therefore greater than '9' numerically, even though it sorts lower
            // as text. A blank expected value leaves the state null. A present but empty header
            // with a non-blank expected value fails.
            case Less: {
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                } else if (!StringUtils.isBlank(headerValue)
                        && !StringUtils.isBlank(expectedString)
                        && compare(headerValue, expectedString) < 0) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedString)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; value: &lt;" + htmlKit.escape(headerValue) + "&gt; is not less than: &lt;" + htmlKit.escape(expectedString) + "&gt;.");
                    }
                }
                break;
            }
            case LessOrEqual: {
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                } else if (!StringUtils.isBlank(headerValue)
                        && !StringUtils.isBlank(expectedString)
                        && compare(headerValue, expectedString) <= 0) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedString)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; value: &lt;" + htmlKit.escape(headerValue) + "&gt; is not less or equal to: &lt;" + htmlKit.escape(expectedString) + "&gt;.");
                    }
                }
                break;
            }
            // Example: header '1000' with expected '999' passes, because the Long comparison in
            // compare returns 1.
            case Greater: {
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                } else if (!StringUtils.isBlank(headerValue)
                        && !StringUtils.isBlank(expectedString)
                        && compare(headerValue, expectedString) > 0) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedString)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; value: &lt;" + htmlKit.escape(headerValue) + "&gt; is not greater than: &lt;" + htmlKit.escape(expectedString) + "&gt;.");
                    }
                }
                break;
            }
            case GreateOrEqual: {
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                } else if (!StringUtils.isBlank(headerValue)
                        && !StringUtils.isBlank(expectedString)
                        && compare(headerValue, expectedString) >= 0) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedString)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; value: &lt;" + htmlKit.escape(headerValue) + "&gt; is not greater or equal to: &lt;" + htmlKit.escape(expectedString) + "&gt;.");
                    }
                }
                break;
            }
            // Exists and DoesNotExist test presence only, so a header that is present with an
            // empty value still counts as existing.
            case Exists: {
                if (headerValue != null) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                }
                break;
            }
            case DoesNotExist: {
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; exists.");
                }
                break;
            }
            // Case-insensitive substring of the header value: 'json' is found in
            // 'application/JSON'. A blank expected value leaves the state null.
            case Contains: {
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                } else if (!StringUtils.isBlank(headerValue)
                        && !StringUtils.isBlank(expectedString)
                        && headerValue.toLowerCase().contains(expectedString.toLowerCase())) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedString)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; value: &lt;" + htmlKit.escape(headerValue) + "&gt; does not contain: &lt;" + htmlKit.escape(expectedString) + "&gt;.");
                    }
                }
                break;
            }
            case DoesNotContain: {
                // An absent header fails. A blank expected value leaves the state null. An empty
                // header with a non-blank expected value fails, because the Ok branch needs both
                // sides non-blank.
                if (headerValue == null) {
                    assertion.setState(AssertionResultTo.State.Failure);
                    assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; does not exist.");
                } else if (!StringUtils.isBlank(headerValue)
                        && !StringUtils.isBlank(expectedString)
                        && !headerValue.toLowerCase().contains(expectedString.toLowerCase())) {
                    assertion.setState(AssertionResultTo.State.Ok);
                } else {
                    if (!StringUtils.isBlank(expectedString)) {
                        assertion.setState(AssertionResultTo.State.Failure);
                        assertion.addFailureMessage("Response header &lt;" + htmlKit.escape(stringPath) + "&gt; value: &lt;" + htmlKit.escape(headerValue) + "&gt; contains: &lt;" + htmlKit.escape(expectedString) + "&gt;.");
                    }
                }
                break;
            }
        }
        return Promises.when();
    }

    /**
     * Compare values - best guess comparison - number, date or plain text
     * @param v1 first value
     * @param v2 second value
     * @return comparison result
     */
    private int compare(String v1, String v2) {
        // Numbers are tried before text, so '10' against '9' gives 1 rather than the text
        // ordering's negative result.
        if (!StringUtils.isBlank(v1) && !StringUtils.isBlank(v2)) {
            // First attempt: both values as whole numbers. Long.valueOf rejects decimals and
            // surrounding spaces, and this result is used only when present.
            Maybe<Integer> result = Maybe.ofThrowable(new BiFunction<String, String, Integer>() {
                @Override
                public Integer apply(String firstParam, String secondParam) {
                    Long l1 = Long.valueOf(firstParam);
                    Long l2 = Long.valueOf(secondParam);
                    return l1.compareTo(l2);
                }
            }, v1, v2);
            if (result.isPresent()) {
                return result.get();
            } else {
                // Second attempt: both values as decimals. '1.5' against '1.25' gives 1.
                // Double.valueOf ignores surrounding whitespace, so ' 2.0' against '2' compares
                // equal here.
                result = Maybe.ofThrowable(new BiFunction<String, String, Integer>() {
                    @Override
                    public Integer apply(String s, String s2) {
                        Double d1 = Double.valueOf(s);
                        Double d2 = Double.valueOf(s2);
                        return d1.compareTo(d2);
                    }
                }, v1, v2);
                if (result.isPresent()) {
                    return result.get();
                } else {
                    // Third attempt: both values as HTTP dates through httpDate. The chronological
                    // order is returned only when both values parse.
                    final Date d1 = httpDate.valueOf(v1);
                    final Date d2 = httpDate.valueOf(v2);
                    if (d1 != null && d2 != null) {
                        return d1.compareTo(d2);
                    } else {
                        // Last resort is text ordering that ignores case, so 'abc' equals 'ABC'
                        // and 'apple' sorts before 'Banana'.
                        return v1.compareToIgnoreCase(v2);
                    }
                }
            }
        } else if (StringUtils.isBlank(v1) && StringUtils.isBlank(v2)) {
            return 0;
        } else if (!StringUtils.isBlank(v1)) {
            return 1;
        } else {
            return -1;
        }
    }

}
