/*
 * Implements the script method concat, which appends the text of its first argument to the text of
 * the receiver and returns a script string. When either side is blank, or the argument is missing,
 * the receiver text is returned unchanged. For example, a receiver "ab" with argument "cd" gives
 * "abcd", while a receiver "ab" with argument "  " gives "ab".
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
import org.tordefen.dhc.utils.StringUtils;

public class ConcatMethod implements ScriptMethod {

    final JsonEngine jsonEngine;
    final LogService log;

    public ConcatMethod(JsonEngine jsonEngine, LogService log) {
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "concat";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            return Promises.when(null);
        }
        // Only the first argument is used; extra arguments are ignored, and a missing or null
        // first argument falls through to returning the receiver text.
        if (args != null && args.size() > 0 && args.get(0) != null) {
            String str = value.toString();
            String s = args.get(0).toString();
            // Blankness is decided by StringUtils.isBlank. Both branches under a blank argument
            // return the receiver text as is.
            if (StringUtils.isBlank(s)) {
                if (StringUtils.isBlank(str)) {
                    return Promises.when(new ScriptStringValue(value.toString(), jsonEngine, log));
                } else {
                    return Promises.when(new ScriptStringValue(str, jsonEngine, log));
                }
            } else {
                // A blank receiver with a non-blank argument still yields only the receiver text,
                // so "" concat "x" stays "".
                if (!StringUtils.isBlank(str)) {
                    return Promises.when(new ScriptStringValue(str.concat(s), jsonEngine, log));
                } else {
                    return Promises.when(new ScriptStringValue(value.toString(), jsonEngine, log));
                }
            }
        }
        return Promises.when(new ScriptStringValue(value.toString(), jsonEngine, log));
    }

}
