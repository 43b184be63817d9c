/*
 * Implements the script method substring, which returns part of the receiver text using a begin
 * index and an optional end index given as arguments. Indexes are clamped instead of throwing: a
 * begin outside the text restarts at 0, an end past the text stops at its length, and a begin
 * after the end gives "". For example, "hello" with 1 and 3 gives "el". Missing arguments or
 * non-integer arguments return the whole receiver text.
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
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.StringUtils;

public class SubStringMethod implements ScriptMethod {

    final LogService log;
    final JsonEngine jsonEngine;

    public SubStringMethod(JsonEngine jsonEngine, LogService log) {
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "substring";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            return Promises.when(null);
        }
        if (args == null || args.size() <= 0 || args.get(0) == null) {
            return Promises.when(new ScriptStringValue(value.toString(), jsonEngine, log));
        }
        String str = value.toString();
        try {
            int begin = Integer.valueOf(args.get(0).toString());
            // An out-of-range begin is reset to 0, not to the nearest end, so "hello" with begin 9
            // returns "hello".
            if (begin < 0 || begin > str.length()) {
                begin = 0;
            }
            if (args.size() > 1 && args.get(1) != null) {
                int end = Integer.valueOf(args.get(1).toString());
                // Only an end that is too large is clamped. A negative end is left as is, and the
                // begin > end check below turns it into "".
                if (end > str.length()) {
                    end = str.length();
                }

                return Promises.when(new ScriptStringValue(
                    begin > end ? "" :  str.substring(begin, end), jsonEngine, log));
            } else {
                return Promises.when(new ScriptStringValue(str.substring(begin), jsonEngine, log));
            }
        } catch (NumberFormatException ex) {
            log.fine(getClass(), "Failed to evaluate substring with args: " + StringUtils.joiner(args, new Function<ScriptValue, String>() {
                @Override
                public String apply(ScriptValue input) {
                    return input.toString();
                }
            }).joinWith(", "));
        }

        return Promises.when(new ScriptStringValue(value.toString(), jsonEngine, log));
    }

}
