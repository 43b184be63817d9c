/*
 * Implements the script method upper, which returns the receiver text in upper case as a script
 * string and ignores arguments. A null receiver resolves to a null result.
 */
package org.tordefen.dhc.script.method;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptStringValue;

public class UpperMethod implements ScriptMethod {

    final JsonEngine jsonEngine;
    final LogService log;

    public UpperMethod(JsonEngine jsonEngine, LogService log) {
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "upper";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            return Promises.when(null);
        }
        // String.toUpperCase() without a locale follows the JVM default locale, and it can change
        // length, for example "ß" becomes "SS".
        return Promises.when(new ScriptStringValue(value.toString().toUpperCase(), jsonEngine, log));
    }

}
