package org.tordefen.dhc.tests;

import org.tordefen.dhc.async.AsyncStream;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;

/**
 * Runs scenarios with data from the DAOs, which must be set before run is called.
 */
public interface TestRunner {
    // run the test case asynchronously and return the result to the stream
    AsyncStream<TestCaseResult> run(ScenarioTo test);
    
    // cancels processing of the test suite
    Promise<Void> cancel();
    
    TestRunner setContextsDao(ContextsDao contextsDao);
    TestRunner setRepositoryDao(RepositoryDao repositoryDao);
}
