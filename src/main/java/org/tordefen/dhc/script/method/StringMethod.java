/*
 * Implements the script method string, which renders the receiver as a quoted string literal and
 * returns it as a script string. Double quotes are used unless the first argument trims to a
 * single quote character. escape inserts a backslash before each quote character that is not
 * already escaped, so "a'b" with single quotes becomes 'a\'b'.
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

public class StringMethod implements ScriptMethod {

    final LogService log;
    final JsonEngine jsonEngine;

    public StringMethod(JsonEngine jsonEngine, LogService log) {
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "string";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (value == null) {
            return Promises.when(null);
        }
        // The first argument is read with toString() and trimmed, so " ' " also selects single
        // quotes; any other value selects double quotes.
        if (args != null && !args.isEmpty() && "'".equals(args.get(0).toString().trim())) {
            return Promises.when(new ScriptStringValue("'" + escape(value.toString(), '\'') + "'", jsonEngine, log));
        } else {
            return Promises.when(new ScriptStringValue("\"" + escape(value.toString(), '"') + "\"", jsonEngine, log));
        }
    }

    /**
     * Walks the text once, and escape records whether an odd number of backslashes directly
     * precedes the current character. A quote after an even run gets a backslash added. For
     * example, a\'b stays a\'b, while a\\'b becomes a\\\'b. Backslashes themselves are copied as
     * they are, and a null input returns null.
     */
    String escape(String value, char quote) {
        if (value == null) {
            return null;
        }
        StringBuilder output = new StringBuilder();
        boolean escape = false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\') {
                escape = !escape;
            } else if (ch == quote) {
                if (!escape) {
                    output.append('\\');
                }
                // Any character other than a backslash ends the backslash run, so the flag is
                // reset here and in the else branch.
                escape = false;
            } else {
                escape = false;
            }
            output.append(ch);
        }
        return output.toString();
    }
}
