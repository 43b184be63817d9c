/*
 * Mutable holder for one scenario's outcome: its name, dotted full name, overall state and the
 * per-request result list. Setters return this, so a result can be built in one chained
 * expression. testResults starts as an empty list that callers add to in place.
 */
package org.tordefen.dhc.tests.impl;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.tests.TestCaseResult;
import org.tordefen.dhc.tests.TestResult;

/**
 * Impl of test scenario result.
 */
public class TestCaseResultImpl implements TestCaseResult {
    TestResult.State state;
    List<TestResult> testResults = new ArrayList<>();
    String name;
    String fullName;

    @Override
    public TestResult.State getState() {
        return state;
    }

    @Override
    public TestCaseResultImpl setState(TestResult.State state) {
        this.state = state;
        return this;
    }

    @Override
    public List<TestResult> getTestResults() {
        return testResults;
    }

    @Override
    public TestCaseResultImpl setTestResults(List<TestResult> testResults) {
        // Stores the caller's list itself rather than a copy, so later changes through either
        // reference are seen by both; null is stored as given.
        this.testResults = testResults;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TestCaseResultImpl setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public TestCaseResultImpl setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }
}
