/*
 * Gathers helpers over entity trees, contexts, scenarios and assertions. They walk up parent
 * links, add context variables without name clashes, and locate a request by name in a scenario's
 * request order. They also order entities and read optional enabled flags, taking null as enabled.
 */
package org.tordefen.dhc.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.EntityTreeNode;
import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.model.context.ContextVariableTo;
import org.tordefen.dhc.tests.ScenarioTo;
import org.tordefen.dhc.tests.asserts.AssertionResultTo;
import org.tordefen.dhc.tests.asserts.AssertionTo;

public class EntityUtils {

    /**
     * Starts at the entity itself, so an entity of the requested type is its own result. Otherwise
     * it follows parent links until one matches, and it returns an empty Maybe when the chain
     * ends.
     */
    public static Maybe<EntityTo> getParent(EntityTo entity, EntityTo.Type type) {
        EntityTo result = entity;
        while (result != null) {
            if (result.getType() == type) {
                return Maybe.of(result);
            }
            result = result.getParent();
        }
        return Maybe.ofNullable(null);
    }

    private static boolean contains(ContextTo context, final String variableName) {
        return Sequence.of(context.getVariables()).some(new Sequence.Predicate<ContextVariableTo>() {
            @Override
            public boolean test(ContextVariableTo contextVariable) {
                return Objects.equals(variableName, contextVariable.getName());
            }
        });
    }

    /**
     * Creates and attaches an empty list when the context has none, then refuses a variable whose
     * name is already present. Returns whether the variable was added.
     */
    public static boolean addContextVariable(ContextTo context, ContextVariableTo variable) {
        List<ContextVariableTo> variables = context.getVariables();
        if (variables == null) {
            variables = new ArrayList<ContextVariableTo>();
            context.setVariables(variables);
        }
        if (contains(context, variable.getName())) {
            return false;
        }
        variables.add(variable);
        return true;
    }

    /**
     * True when the request's name is not yet in the request order, and also when request is null,
     * since indexOf then returns -1.
     */
    public static boolean canAddRequestInRequestOrder(ScenarioTo scenarioTo, EntityTo request) {
        return EntityUtils.indexOf(scenarioTo, request) == -1;
    }

    public static int indexOf(ScenarioTo scenarioTo, EntityTo request) {
        return request == null ? -1 : indexOf(scenarioTo, request.getName());
    }

    public static int indexOf(ScenarioTo scenarioTo, String requestName) {
        // Position of the name in the request order list; -1 when there is no order list or the
        // name is absent.
        return scenarioTo.getRequestOrder() == null ? -1 : scenarioTo.getRequestOrder().indexOf(requestName);
    }

    public static final Comparator<EntityTo> ENTITY_COMPARATOR = new Comparator<EntityTo>() {
        @Override
        public int compare(EntityTo entity1, EntityTo entity2) {
            // Negating the type comparison reverses the order given by the entity type comparator;
            // entities of the same type then sort by name.
            int typeComparison = -EntityTo.Type.getEntityTypeComparator().compare(entity1.getType(), entity2.getType());
            return typeComparison == 0 ? entity1.getName().compareTo(entity2.getName()) : typeComparison;
        }
    };

    public static final Comparator<EntityTreeNode> ENTITY_TREE_NODE_COMPARATOR = new Comparator<EntityTreeNode>() {
        @Override
        public int compare(EntityTreeNode entityTreeNode1, EntityTreeNode entityTreeNode2) {
            return ENTITY_COMPARATOR.compare(entityTreeNode1.entity, entityTreeNode2.entity);
        }
    };

    /**
     * A missing flag counts as enabled; only an explicit false disables.
     */
    public static boolean isEnabled(AssertionTo assertion) {
        return assertion.isEnabled() == null || assertion.isEnabled();
    }

    public static boolean isEnabled(AssertionResultTo assertionResult) {
        return assertionResult.isEnabled() == null || assertionResult.isEnabled();
    }

    /**
     * Prepends each ancestor's name and a dot, from the nearest parent up to the root. Example:
     * entity b, whose parent is a with no further parent, gives a.b.
     */
    public static String generateDottedName(@NotNull EntityTo entity) {
        final StringBuilder dottedName = new StringBuilder();
        final String name = entity.getName();
        dottedName.append(name);
        EntityTo parent = entity.getParent();
        while (parent != null) {
            dottedName.insert(0, ".");
            dottedName.insert(0, parent.getName());
            parent = parent.getParent();
        }
        return dottedName.toString();
    }
}
