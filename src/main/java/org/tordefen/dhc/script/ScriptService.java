/*
 * Contract for turning a script expression into its evaluated text, using the given context and
 * repository data.
 */
package org.tordefen.dhc.script;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.commons.Service;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;

public interface ScriptService extends Service {
    Promise<String> evaluate(String expression, ContextsDao contextsDao, RepositoryDao repositoryDao);
}
