/*
 * Wires one set of library services to in-memory and JDK-based implementations and exposes them to
 * tests through public fields. Field order matters: json, log and history are created first and
 * passed into the script evaluator, and the evaluator is passed into the assertion engine, so a
 * test sees the same objects the engines use. selectContext writes a single context into the
 * contexts store through importContexts. withRepository replaces the repository with one seeded
 * from the given entities. Each test class that builds its own Host gets its own fresh set of
 * these objects.
 */
package org.tordefen.dhc;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.log.impl.MockLogService;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.ImportPolicy;
import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.model.context.ContextVariableTo;
import org.tordefen.dhc.model.context.impl.ContextToImpl;
import org.tordefen.dhc.model.context.impl.ContextVariableToImpl;
import org.tordefen.dhc.script.ScriptEvaluator;
import org.tordefen.dhc.stubs.ByteBlobReader;
import org.tordefen.dhc.stubs.CommonsTextHtmlKit;
import org.tordefen.dhc.stubs.InMemoryContextsDao;
import org.tordefen.dhc.stubs.InMemoryHistory;
import org.tordefen.dhc.stubs.InMemoryRepositoryDao;
import org.tordefen.dhc.stubs.JacksonJsonEngine;
import org.tordefen.dhc.stubs.JdkBase64;
import org.tordefen.dhc.stubs.JdkCryptoApi;
import org.tordefen.dhc.stubs.JdkHttpDate;
import org.tordefen.dhc.stubs.JdkRandomValueGenerator;
import org.tordefen.dhc.stubs.JdkXmlEngine;
import org.tordefen.dhc.tests.asserts.impl.AssertionEngineImpl;

/**
 * The library's classes joined with the stand-ins, as a host application joins them.
 */
public class Host {
    public final LogService log = new MockLogService(Host.class);
    public final JacksonJsonEngine json = new JacksonJsonEngine();
    public final InMemoryContextsDao contexts = new InMemoryContextsDao();
    public final InMemoryHistory history = new InMemoryHistory();
    /**
     * The history is passed twice, once as itself and once through its responseBodies field, so
     * both arguments share one history.
     */
    public final ScriptEvaluator evaluator = new ScriptEvaluator(new JdkBase64(), new JdkCryptoApi(), json,
            new JdkRandomValueGenerator(), new ByteBlobReader(), log, history, history.responseBodies);
    /**
     * Gets its own ByteBlobReader but the same json, log and evaluator as above.
     */
    public final AssertionEngineImpl assertions = new AssertionEngineImpl(json, new JdkXmlEngine(), new JdkHttpDate(),
            new ByteBlobReader(), new CommonsTextHtmlKit(), evaluator, log);
    /**
     * Not final, unlike the other fields, because withRepository replaces it. It starts with no
     * entities.
     */
    public InMemoryRepositoryDao repository = new InMemoryRepositoryDao(Arrays.<EntityTo>asList());

    /**
     * Adds a context holding the given name and value pairs and selects it.
     */
    public ContextTo selectContext(String name, String... namesAndValues) {
        ContextToImpl context = new ContextToImpl();
        // The name also serves as the id, so calling this twice with one name gives two contexts
        // with the same id.
        context.setId(name);
        context.setName(name);
        // Integer division pairs the varargs as name, value, so three strings give one variable
        // and the odd last name is dropped.
        ContextVariableTo[] variables = new ContextVariableTo[namesAndValues.length / 2];
        for (int i = 0; i < variables.length; i++) {
            ContextVariableToImpl variable = new ContextVariableToImpl();
            variable.setName(namesAndValues[2 * i]);
            variable.setValue(namesAndValues[2 * i + 1]);
            variables[i] = variable;
        }
        // The fixed-size list from Arrays.asList is stored directly, with no copy.
        context.setVariables(Arrays.asList(variables));
        Map<String, ContextTo> map = new LinkedHashMap<String, ContextTo>();
        // The map holds just this context, and the set passed below names it as the one to select.
        map.put(name, context);
        contexts.importContexts(ImportPolicy.Override, map, Set.of(name));
        return context;
    }

    public Host withRepository(Collection<EntityTo> entities) {
        // Returns this so the call can follow new Host(). The repository built before is dropped.
        repository = new InMemoryRepositoryDao(entities);
        return this;
    }
}
