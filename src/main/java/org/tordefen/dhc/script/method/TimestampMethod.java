/*
 * Implements the script method timestamp, which ignores its receiver and arguments and returns the
 * current time as milliseconds since the Unix epoch in a script number.
 */
package org.tordefen.dhc.script.method;

import java.util.Date;
import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptNumberValue;

public class TimestampMethod implements ScriptMethod {

    static final int MAX = 1000000000;

    public TimestampMethod() {
    }

    @Override
    public String getName() {
        return "timestamp";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        // Date.getTime() is read on each call, so every evaluation yields a fresh value.
        return Promises.when(new ScriptNumberValue(new Date().getTime()));
    }

}
