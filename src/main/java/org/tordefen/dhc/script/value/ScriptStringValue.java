/*
 * Holds plain text and treats it as JSON only when a path is selected. select returns null for
 * blank text; otherwise it parses the text with the supplied engine. For an object or array root
 * it picks a property or index the same way ScriptJsonValue does, wrapping the hit as a
 * ScriptJsonValue so further selects walk the parsed tree without parsing again. Text whose root
 * is neither object nor array, a missing key, a bad index and a parse error all resolve to null.
 */
package org.tordefen.dhc.script.value;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.platform.json.JsonException;
import org.tordefen.dhc.platform.json.JsonValue;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.utils.StringUtils;

public class ScriptStringValue implements ScriptValue {
    private final String value;
    
    private final JsonEngine jsonParser;
    
    private final LogService log;
    
    public ScriptStringValue(String value, JsonEngine jsonParser, LogService log) {
        this.value = value;
        this.jsonParser = jsonParser;
        this.log = log;
    }
    
    @Override
    public String toString() {
        // Returns the text unchanged, including any quotes or braces it contains.
        return value;
    }
    
    @Override
    public Promise<ScriptValue> select(String path) {
        log.fine(ScriptStringValue.class, "select(path="+path+", value="+value
                +", class="+(value != null ? value.getClass() : null )+")");
        
        // Text rejected by StringUtils.isBlank returns null before any parsing is attempted.
        if (StringUtils.isBlank(value)) {
            return Promises.when(null);
        }
        
        try {
            // Parsing happens on every call with nothing cached, so selecting twice from the same
            // string parses it twice.
            JsonValue json = jsonParser.fromJson(value);
            if (json != null) {
                if (json.isObject() != null) {
                    log.fine(ScriptJsonValue.class, "  selecting property value " + path);

                    JsonValue jsonValue = json.isObject().get(path);

                    if (jsonValue != null) {
                        log.fine(ScriptJsonValue.class, "  found object property " + path + ": " + jsonValue + ", class=" + jsonValue.getClass());
                        return Promises.when(new ScriptJsonValue(jsonValue, log, jsonParser));
                    }
                }else if (json.isArray() != null) {
                        log.fine(ScriptJsonValue.class, "  selecting from array index " + path);
                        try {
                            // A path of "1" selects the second element; a non-numeric or
                            // out-of-range path falls through to the not-found result.
                            Integer index = Integer.valueOf(path);

                            if (index != null && index.intValue() >= 0 && index.intValue() < json.isArray().size().intValue()) {

                                JsonValue jsonValue = json.isArray().get(index);

                                if (jsonValue != null) {
                                    log.fine(ScriptJsonValue.class, "  found array property " + path + ": " + jsonValue + ", class=" + jsonValue.getClass());
                                    return Promises.when(new ScriptJsonValue(jsonValue, log, jsonParser));
                                }
                            }
                        }catch(NumberFormatException nfe) {
                             // nothing to do
                        }
                }
            }
            
            
        }catch(JsonException je) {
            // The parse failure is printed to standard error and then treated as a miss, so the
            // caller still receives a promise resolved with null.
            je.printStackTrace();
        }
        
        log.fine(ScriptJsonValue.class, "  not found");
        return Promises.when(null);
    }
}
