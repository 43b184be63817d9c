/*
 * Implements the script method jsonPath, which evaluates the path expression given as the first
 * argument against the receiver and returns the match as a script JSON value. A receiver that is
 * already a ScriptJsonValue is used directly, while any other receiver is parsed from its text.
 * Every failure path, including no receiver, no path, a JSON null root, no match, or a
 * JsonException, resolves to a null result.
 */
package org.tordefen.dhc.script.method;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonException;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptJsonValue;

public class JsonPathMethod implements ScriptMethod {

    final JsonEngine jsonEngine;
    final LogService log;

    public JsonPathMethod(JsonEngine jsonParser, LogService log) {
        this.jsonEngine = jsonParser;
        this.log = log;
    }

    @Override
    public String getName() {
        return "jsonPath";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            return Promises.when(null);
        }
        if (args == null || args.isEmpty() || args.get(0) == null) {
            return Promises.when(null);
        }
        try {
            JsonValue root = null;
            // Reusing the held JsonValue avoids serialising and parsing it again.
            if (value instanceof ScriptJsonValue) {
                root = ((ScriptJsonValue)value).getJsonValue();
            } else {
                root = jsonEngine.fromJson(value.toString());
            }
            // isNull() returns non-null only for a JSON null, so this skips roots that are JSON
            // null as well as a failed parse.
            if (root != null && root.isNull() == null) {
                JsonValue val = jsonEngine.jsonPath(root, args.get(0).toString());
                if (val != null) {
                    return Promises.when(new ScriptJsonValue(val, log, jsonEngine));
                }
            }
        } catch (JsonException ex) {
            // Both a parse error and a path error end here. The call then falls through to the
            // null result.
            log.fine(JsonPathMethod.class, "Cannot evaluate json path '" + args.get(0).toString() + '"');
        }
        return Promises.when(null);
    }
}
