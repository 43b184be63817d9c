/*
 * Provides in-place sorts and an id matcher for model objects. HTTP requests are ordered by their
 * position in a scenario's request order, and context variables are ordered by name with blank
 * names last.
 */
package org.tordefen.dhc.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.context.ContextVariableTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.tests.ScenarioTo;

public class ComparatorUtils {

    public static void sortHttpRequests(ScenarioTo scenarioTo) {
        // A null scenario leaves the list untouched; requests are keyed by their name.
        if (scenarioTo == null) {
            return;
        }
        sortAsScenarioRequests(scenarioTo.getHttpRequests(), scenarioTo, new Function<HttpRequestTo, String>() {
            @Override
            public String apply(HttpRequestTo requestTo) {
                return requestTo.getName();
            }
        });
    }

    /**
     * Sorts in place by the index of each mapped name in the scenario's request order. A name
     * missing from that order gets -1 and sorts before every listed one. Example: with order
     * [login, fetch], items named fetch, other and login sort as other, login, fetch.
     */
    public static <T> void sortAsScenarioRequests(List<T> toSort, final ScenarioTo scenarioTo, final Function<T, String> nameMapper) {
        if (scenarioTo == null || toSort == null) {
            return;
        }
        Collections.sort(toSort, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                final int index1 = EntityUtils.indexOf(scenarioTo, nameMapper.apply(o1));
                final int index2 = EntityUtils.indexOf(scenarioTo, nameMapper.apply(o2));
                // The subtraction cannot overflow, since both values are list indexes or -1.
                return index1 - index2;
            }
        });
    }

    public static void sortContextVariables(List<ContextVariableTo> variables) {
        Collections.sort(variables, new Comparator<ContextVariableTo>() {
                    @Override
                    public int compare(ContextVariableTo variable1, ContextVariableTo variable2) {
                        // Non-blank names come before blank ones, which end up at the tail.
                        // Non-blank names are then compared with String.compareTo, so the ordering
                        // is case-sensitive.
                        if (StringUtils.isBlank(variable1.getName()) && !StringUtils.isBlank(variable2.getName())) {
                            return 1;
                        }
                        if (!StringUtils.isBlank(variable1.getName()) && StringUtils.isBlank(variable2.getName())) {
                            return -1;
                        }
                        // Two blank names keep their order, since one of them may be null.
                        if (StringUtils.isBlank(variable1.getName())) {
                            return 0;
                        }
                        return variable1.getName().compareTo(variable2.getName());
                    }
                }
        );
    }

    /**
     * Matches two entities when their ids are equal, including when both ids are null; neither
     * entity may itself be null.
     */
    public static BiFunction<EntityTo, EntityTo, Boolean> equalityMatcherById = new BiFunction<EntityTo, EntityTo, Boolean>() {
        @Override
        public Boolean apply(EntityTo e1, EntityTo e2) {
            return java.util.Objects.equals(e1.getId(), e2.getId());
        }
    };
}
