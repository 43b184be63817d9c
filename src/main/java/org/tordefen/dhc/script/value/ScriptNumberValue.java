/*
 * Wraps a long as a script value whose toString is its decimal text, so -42 prints as "-42".
 */
package org.tordefen.dhc.script.value;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.script.runtime.ScriptValue;

/**
 * Whole number script value; it has no members to select.
 */
public class ScriptNumberValue implements ScriptValue {
    final long value;

    public ScriptNumberValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public Promise<ScriptValue> select(String name) {
        // Every name, whatever it is, yields a promise of null, so callers must read a null result
        // as "no such member".
        return Promises.when(null);
    }
}
