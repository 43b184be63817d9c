/*
 * Runs ScriptEngineImpl on a template, with the evaluator as its runtime, and checks the combined
 * output. The template covers method calls, JSON indexing (including an index read from another
 * field), a literal number, and an unknown legacy name kept as written.
 */
package org.tordefen.dhc.script.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.Host;
import org.tordefen.dhc.async.Promises;

class ScriptEngineImplTest {

    @Test
    void runsAScriptAgainstTheEvaluatorAsRuntime() {
        Host host = new Host();
        host.selectContext("dev", "user", "alice", "obj", "{\"list\":[\"x\",\"y\"],\"i\":1}");
        ScriptEngineImpl engine = new ScriptEngineImpl(host.json, host.contexts, host.repository, host.log);

        assertEquals("Hi ALICE, y, y, {nobody}, 42",
                Promises.get(engine.run(host.evaluator, "Hi ${user.upper()}, ${obj.list[1]}, ${obj.list[obj.i]}, {nobody}, ${42}",
                        host.contexts, host.repository)));
        // Text with no expression yields null rather than the input text.
        assertNull(Promises.get(engine.run(host.evaluator, "plain text", host.contexts, host.repository)));
        // Indexing into a missing key, or past the end of the two-item list, leaves each whole
        // expression exactly as written.
        assertEquals("${obj[\"none\"][0]} ${obj.list[5][0]}",
                Promises.get(engine.run(host.evaluator, "${obj[\"none\"][0]} ${obj.list[5][0]}", host.contexts, host.repository)));
    }
}
