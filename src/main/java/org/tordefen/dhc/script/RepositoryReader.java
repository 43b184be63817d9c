/*
 * Declares a repository read at a path for an entity, yielding a ScriptValue through a Promise.
 */
package org.tordefen.dhc.script;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.script.runtime.ScriptValue;

public interface RepositoryReader {
    /**
     * Callers pass both DAOs on each call instead of the reader holding them.
     */
    Promise<ScriptValue> readFromRepo(String path, EntityTo entity, RepositoryDao repositoryDao, ContextsDao contextsDao);
}
