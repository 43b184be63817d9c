/*
 * A script value whose named members are resolved asynchronously through select.
 */
package org.tordefen.dhc.script.runtime;

import org.tordefen.dhc.async.Promise;

public interface ScriptValue {
	Promise<ScriptValue> select(String name);
}
