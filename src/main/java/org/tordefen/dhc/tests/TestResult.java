/*
 * Outcome record for one HTTP request in a test run, holding its state, a message, the request,
 * the HTTP result, the assertion results and any thrown error. The request has a getter but no
 * setter here, so the interface offers no way to replace it.
 */
package org.tordefen.dhc.tests;

import java.util.List;

import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;

public interface TestResult {
    enum State {
        Aborted(true),
        InProgress(false),
        Error(true),
        Failure(true),
        Ok(true),
        None(false);

        /**
         * True for Aborted, Error, Failure and Ok; false only for InProgress and None.
         */
        public final boolean terminal;

        private State(boolean terminal) {
            this.terminal = terminal;
        }
    }

    State getState();
    void setState(State state);

    String getMessage();
    void setMessage(String message);

    HttpRequestTo getHttpRequest();

    HttpClientResultTo getHttpResult();
    void setHttpResult(HttpClientResultTo httpResult);

    List<AssertionResultTo> getAssertionsResult();
    void setAssertionResults(List<AssertionResultTo> assertionResults);

    Throwable getThrowable();
    void setThrowable(Throwable throwable);
}
