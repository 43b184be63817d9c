/*
 * Evaluates assertions against an HTTP result, with context and repository access passed in on
 * each call. One overload takes a single assertion and the other a list; both complete through a
 * promise that carries no value.
 */
package org.tordefen.dhc.tests.asserts;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.net.http.HttpClientResultTo;

public interface AssertionEngine {
    Promise<Void> evaluate(
        AssertionResultTo assertion,
        HttpClientResultTo httpResult,
        ContextsDao contextsDao,
        RepositoryDao repositoryDao);
    
    Promise<Void> evaluate(
        List<AssertionResultTo> assertions,
        HttpClientResultTo httpResult,
        ContextsDao contextsDao,
        RepositoryDao repositoryDao);
}
