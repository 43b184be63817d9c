/*
 * Implements the script method uuid, which ignores its receiver and arguments and returns a new
 * identifier from UUIDGenerator.uuid() as a script string.
 */
package org.tordefen.dhc.script.method;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.platform.UUIDGenerator;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptStringValue;

public class UUIDGeneratorMethod implements ScriptMethod {

    final JsonEngine jsonEngine;
    final LogService log;

    public UUIDGeneratorMethod(JsonEngine jsonEngine, LogService log) {
        this.jsonEngine = jsonEngine;
        this.log = log;
    }

    @Override
    public String getName() {
        return "uuid";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        // A new value is generated on every call, so repeated evaluations in one script give
        // distinct results only as far as the generator ensures.
        return Promises.when(new ScriptStringValue(UUIDGenerator.uuid(), jsonEngine, log));
    }

}
