/*
 * Implements the script method length, which counts elements of a JSON array, keys of a JSON
 * object, or characters of the receiver text. A receiver that is not a ScriptJsonValue is first
 * tried as JSON, so the text "[1,2,3]" gives 3 rather than 7. A JSON null gives a null result.
 * Anything else, including unparsable text and JSON primitives, falls back to the length of
 * toString(), so "hello" gives 5 when parsing it throws.
 */
package org.tordefen.dhc.script.method;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptJsonValue;
import org.tordefen.dhc.script.value.ScriptNumberValue;
import org.tordefen.dhc.utils.StringUtils;

public class LengthMethod implements ScriptMethod {

    final JsonEngine jsonEngine;

    public LengthMethod(JsonEngine jsonEngine) {
        this.jsonEngine = jsonEngine;
    }

    @Override
    public String getName() {
        return "length";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            return Promises.when(null);
        }
        JsonValue jsonValue = null;
        String stringValue = null;
        if (value instanceof ScriptJsonValue) {
            jsonValue = ((ScriptJsonValue) value).getJsonValue();
        } else {
            stringValue = value.toString();
            if (stringValue == null) {
                return Promises.when(null);
            }
            // Blank text is not parsed and goes straight to the character count, so "   " gives 3.
            if (!StringUtils.isBlank(stringValue)) {
                try {
                    jsonValue = jsonEngine.fromJson(stringValue);
                } catch (Throwable ex) {
                    // Any parse failure, even an Error, is swallowed so the character count is
                    // used instead.
                    jsonValue = null;
                }
            }
        }
        if (jsonValue != null) {
            // isArray() and isObject() return non-null only for that kind, and their size() is
            // narrowed to int.
            if (jsonValue.isArray() != null) {
                return Promises.when(new ScriptNumberValue(jsonValue.isArray().size().intValue()));
            } else if (jsonValue.isObject() != null) {
                return Promises.when(new ScriptNumberValue(jsonValue.isObject().size().intValue()));
            } else if (jsonValue.isNull() != null) {
                return Promises.when(null);
            }
        }
        // This is reached by a ScriptJsonValue holding a primitive such as a number, whose text is
        // then measured.
        if (stringValue == null) {
            stringValue = value.toString();
            if (stringValue == null) {
                return Promises.when(null);
            }
        }
         return Promises.when(new ScriptNumberValue(stringValue.length()));
    }

}
