/*
 * Implements the script method random, which returns a number drawn from the RandomValueGenerator
 * and works without a receiver. The first argument, when it parses as an integer, sets the bound
 * passed to nextInt and is capped at MAX. A missing or non-numeric argument uses MAX as the bound.
 */
package org.tordefen.dhc.script.method;

import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.platform.RandomValueGenerator;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptNumberValue;

public class RandomNumberMethod implements ScriptMethod {

    /**
     * Upper cap for the bound handed to nextInt; larger requested bounds are reduced to it.
     */
    static final int MAX = 1000000000;
    final RandomValueGenerator generator;

    public RandomNumberMethod(RandomValueGenerator generator) {
        this.generator = generator;
    }

    @Override
    public String getName() {
        return "random";
    }

    @Override
    public Promise<ScriptValue> execute(ScriptValue value, List<ScriptValue> args) {
        if (args != null && !args.isEmpty()) {
            try {
                // Only the first argument is read. For example, random(10) calls nextInt(10),
                // while random(5000000000) fails to parse and uses MAX.
                Integer max = Integer.valueOf(args.iterator().next().toString());
                // Bounds at or above MAX are capped, and values below MAX, including zero or
                // negative ones, are passed to the generator unchanged.
                if (max == null || max >= MAX) {
                    max = MAX;
                }
                return Promises.when(new ScriptNumberValue(generator.nextInt(max)));
            } catch (NumberFormatException ex) {
                return Promises.when(new ScriptNumberValue(generator.nextInt(MAX)));
            }
        }
        return Promises.when(new ScriptNumberValue(generator.nextInt(MAX)));
    }

}
