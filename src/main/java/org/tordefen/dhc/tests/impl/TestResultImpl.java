/*
 * Mutable record of one request's run within a scenario: the request as defined, the HTTP result,
 * assertion results, a message, a caught error and a state. Unlike the scenario result, setters
 * return nothing, so fields are set one statement at a time. results starts as an empty list, and
 * setAssertionResults swaps in the caller's list.
 */
package org.tordefen.dhc.tests.impl;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.tests.TestResult;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;

/**
 * Test request result impl.
 * see @{@link org.tordefen.dhc.tests.TestResult}
 */
public class TestResultImpl implements TestResult {
    /**
     * A null state means the request was skipped because the scenario stopped before reaching it.
     */
    TestResult.State state;
    String message;
    HttpRequestTo httpRequest;
    HttpRequestTo evaluatedHttpRequest;
    HttpClientResultTo httpResult;
    List<AssertionResultTo> results = new ArrayList<>();
    /**
     * Set when a stage fails with an exception; the runner also copies that exception's message
     * into message.
     */
    Throwable throwable;

    @Override
    public TestResult.State getState() {
        return state;
    }

    @Override
    public void setState(State state) {
        this.state = state;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public HttpRequestTo getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(HttpRequestTo httpRequest) {
        this.httpRequest = httpRequest;
    }

    @Override
    public HttpClientResultTo getHttpResult() {
        return httpResult;
    }

    @Override
    public void setHttpResult(HttpClientResultTo httpResult) {
        this.httpResult = httpResult;
    }

    @Override
    public List<AssertionResultTo> getAssertionsResult() {
        return results;
    }

    @Override
    public void setAssertionResults(List<AssertionResultTo> results) {
        this.results = results;
    }

    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
