/*
 * Wraps a parsed JSON node as a script value so a script can walk into it one path segment at a
 * time. select looks up an object property by name or an array element by decimal index. Each hit
 * is wrapped in a new ScriptJsonValue sharing the same log and engine, so chained selects descend
 * level by level. A string node is handed to ScriptStringValue, which parses its text as JSON
 * before selecting. Every miss resolves the promise with null rather than failing.
 */
package org.tordefen.dhc.script.value;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.script.runtime.ScriptValue;

public class ScriptJsonValue implements ScriptValue {
    final JsonEngine engine;
    
    final JsonValue value;
    
    final LogService log;
    
    public ScriptJsonValue(JsonValue value, LogService log, JsonEngine engine) {
        this.value = value;
        this.log = log;
        this.engine = engine;
    }
    
    @Override
    public String toString() {
        // A missing node and a JSON null both render as Java null, not as the text "null".
        if (value == null || value.isNull() != null) {
            return null;
        }
        
        // String nodes give their raw text without JSON quotes; other node kinds fall back to the
        // node's own toString.
        if (value.isString() != null) {
            return value.isString().stringValue();
        }
        
        return value.toString();
    }
    
    @Override
    public Promise<ScriptValue> select(String path) {
        log.fine(ScriptJsonValue.class, "select(path="+path+", value="+(value != null ? value.toString() : null)+", class="+(value != null ? value.getClass() : null )+")");

        if (this.value == null) {
            return Promises.when(null);
        }

        if (this.value.isObject() != null) {
            JsonValue jsonValue = this.value.isObject().get(path);

            if (jsonValue != null) {
                log.fine(ScriptJsonValue.class, "  found object property " + path + ": " + jsonValue + ", class=" + jsonValue.getClass());
                return Promises.when(new ScriptJsonValue(jsonValue, log, engine));
            }
        } else if (this.value.isArray() != null) {
            log.fine(ScriptJsonValue.class, "  selecting from array index " + path);
            try {
                // A non-numeric path such as "name" throws NumberFormatException, caught below so
                // it ends in the not-found result; the range check rejects "3" on a three-element
                // array, whose last index is 2.
                Integer index = Integer.valueOf(path);

                if (index != null && index.intValue() >= 0 && index.intValue() < this.value.isArray().size().intValue()) {

                    JsonValue jsonValue = this.value.isArray().get(index);

                    if (jsonValue != null) {
                        log.fine(ScriptJsonValue.class, "  found array property " + path + ": " + jsonValue + ", class=" + jsonValue.getClass());
                        return Promises.when(new ScriptJsonValue(jsonValue, log, engine));
                    }
                }
            }

            catch (NumberFormatException nfe) {}

        }
        else if (this.value.isString() != null) {
            // A string node may itself hold JSON text, so delegating lets select reach a property
            // inside that embedded object or array.
            return (new ScriptStringValue(this.value.isString().stringValue(), engine, log)).select(path);
        }

        log.fine(ScriptJsonValue.class, "  not found");
        return Promises.when(null);
    }

    /**
     * Returns the wrapped node as given to the constructor, which may be null.
     */
    public JsonValue getJsonValue() {
        return value;
    }
}
