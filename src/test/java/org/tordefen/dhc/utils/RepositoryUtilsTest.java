/*
 * Builds a small tree of a project, a scenario and two requests, then checks several helpers
 * against it. RepositoryUtils reads the tree from an InMemoryRepositoryDao, EntityUtils names
 * entities, finds parents and sorts entities, and ComparatorUtils orders a scenario's requests and
 * its context variables. JUnit 5 creates a new instance for each test method, so the fixture
 * fields and setRequestOrder in one test never leak into another.
 */
package org.tordefen.dhc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tordefen.dhc.Fixtures.request;
import static org.tordefen.dhc.Fixtures.uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.EntityTreeNode;
import org.tordefen.dhc.model.context.ContextVariableTo;
import org.tordefen.dhc.model.context.impl.ContextVariableToImpl;
import org.tordefen.dhc.model.impl.ProjecToImpl;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.request.impl.HttpRequestToImpl;
import org.tordefen.dhc.stubs.InMemoryRepositoryDao;
import org.tordefen.dhc.tests.impl.ScenarioToImpl;

class RepositoryUtilsTest {

    private final ProjecToImpl project = new ProjecToImpl();
    private final ScenarioToImpl scenario = new ScenarioToImpl();
    private final HttpRequestToImpl first = request("r1", "First", "GET", uri("h", "/1"));
    private final HttpRequestToImpl second = request("r2", "Second", "GET", uri("h", "/2"));

    /**
     * The parents are linked with setParent because the repository stub finds children through
     * their parent's id, and dotted names climb these links up to the project.
     */
    RepositoryUtilsTest() {
        project.setId("p1");
        project.setName("Project");
        scenario.setId("s1");
        scenario.setName("Scenario");
        scenario.setParent(project);
        first.setParent(scenario);
        second.setParent(scenario);
    }

    @Test
    void readsTheWholeTreeUnderAnEntity() {
        // The entities are given out of tree order, and the stub keeps this order, so second comes
        // before first among the scenario's children.
        InMemoryRepositoryDao repository = new InMemoryRepositoryDao(Arrays.<EntityTo>asList(second, project, scenario, first));

        // A null start reads from the roots, and the root node carries no entity, which is why the
        // flattened list begins with null and then lists each parent before its children.
        EntityTreeNode root = Promises.get(RepositoryUtils.readEntityTree(repository, null));

        assertEquals(Arrays.<EntityTo>asList(null, project, scenario, second, first), root.flattenEntitiesRecursively());
        EntityTreeNode scenarioNode = root.getChildByName("Project").getChildById("s1");
        assertEquals(Arrays.<EntityTo>asList(second, first), scenarioNode.getChildrenEntities());
        // The node found by id holds the very instance stored in the repository, as assertSame
        // requires.
        assertSame(first, scenarioNode.searchRecursively(first, ComparatorUtils.equalityMatcherById).get().entity);
        // getChildByName throws instead of returning null when no child has that name.
        assertThrows(IllegalArgumentException.class, () -> root.getChildByName("Missing"));
    }

    @Test
    void entityHelpersFollowParentsAndRequestOrder() {
        // The dotted name joins the names from the project down to the request: Project, Scenario,
        // First.
        assertEquals("Project.Scenario.First", EntityUtils.generateDottedName(first));
        assertSame(project, EntityUtils.getParent(first, EntityTo.Type.Project).get());
        // getParent looks only upward, so asking a project for a Scenario parent finds nothing.
        assertTrue(EntityUtils.getParent(project, EntityTo.Type.Scenario).isAbsent());

        // requestOrder lists request names, and sorting follows it, putting Second before First
        // even though the list holds them the other way round.
        scenario.setRequestOrder(Arrays.asList("Second", "First"));
        scenario.setHttpRequests(new ArrayList<HttpRequestTo>(Arrays.asList(first, second)));
        ComparatorUtils.sortHttpRequests(scenario);
        assertEquals(Arrays.asList(second, first), scenario.getHttpRequests());

        List<EntityTo> entities = new ArrayList<EntityTo>(Arrays.asList(first, project, scenario));
        // From an input of request, project, scenario, ENTITY_COMPARATOR gives project, scenario,
        // request.
        Collections.sort(entities, EntityUtils.ENTITY_COMPARATOR);
        assertEquals(Arrays.<EntityTo>asList(project, scenario, first), entities);
    }

    @Test
    void contextVariablesSortByNameWithBlankNamesLast() {
        ContextVariableToImpl unnamed = new ContextVariableToImpl();
        ContextVariableToImpl empty = new ContextVariableToImpl();
        empty.setName("");
        ContextVariableToImpl b = new ContextVariableToImpl();
        b.setName("b");
        ContextVariableToImpl a = new ContextVariableToImpl();
        a.setName("a");
        List<ContextVariableTo> variables = new ArrayList<ContextVariableTo>(Arrays.<ContextVariableTo>asList(unnamed, b, empty, a));

        // Named variables sort alphabetically and both the null name and the empty name go last;
        // unnamed came before empty in the input and stays before it.
        ComparatorUtils.sortContextVariables(variables);

        assertEquals(Arrays.<ContextVariableTo>asList(a, b, unnamed, empty), variables);
    }
}
