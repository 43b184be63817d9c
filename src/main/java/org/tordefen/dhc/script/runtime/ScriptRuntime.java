/*
 * Resolves variable names asynchronously with the given context and repository DAOs, and looks up
 * ScriptMethod implementations by name.
 */
package org.tordefen.dhc.script.runtime;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;

public interface ScriptRuntime {
	Promise<ScriptValue> getVariable(String name, ContextsDao contextsDao, RepositoryDao repositoryDao);
	ScriptMethod getMethod(String name);
}
