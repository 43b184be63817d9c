/*
 * Declares script execution: run receives a runtime, the script source and two data-access
 * objects, and delivers a String result through a Promise.
 */
package org.tordefen.dhc.script;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.script.runtime.ScriptRuntime;

public interface ScriptEngine {

    Promise<String> run( ScriptRuntime runtime,
               String script,
               ContextsDao contextsDao, RepositoryDao repositoryDao );
}
