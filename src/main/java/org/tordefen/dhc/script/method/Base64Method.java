/*
 * Exposes a script method named base64 that turns the receiver value into its Base64 encoding and
 * returns it as a script string. Any arguments are ignored.
 */
package org.tordefen.dhc.script.method;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.platform.Base64;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptStringValue;

public class Base64Method implements ScriptMethod {

    final Base64 base64;
    final JsonEngine jsonEngine;
    final LogService log;

    public Base64Method(Base64 base64, JsonEngine jsonEngine, LogService log) {
        this.base64 = base64;
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "base64";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        // A null receiver resolves to a null result and never reaches toString.
        if (value == null) {
            return Promises.when(null);
        }
         // The input is value.toString(), so a JSON or number value is encoded from its text form,
         // and the result carries the same JSON engine and log as other string results.
         return Promises.when(new ScriptStringValue(base64.encode(value.toString()), jsonEngine, log));
    }

}
