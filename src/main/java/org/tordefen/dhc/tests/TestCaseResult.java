/*
 * Result of one test case: an overall state, its list of TestResult entries, and a short and full
 * name; every setter returns the instance so calls chain.
 */
package org.tordefen.dhc.tests;

import java.util.List;

public interface TestCaseResult {
    TestResult.State getState();
    TestCaseResult setState(TestResult.State state);

    List<TestResult> getTestResults();
    TestCaseResult setTestResults(List<TestResult> testResults);

    String getName();
    TestCaseResult setName(String name);

    String getFullName();
    TestCaseResult setFullName(String fullName);
}
