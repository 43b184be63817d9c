package org.tordefen.dhc.utils;

import java.util.List;

import org.tordefen.dhc.model.context.ContextVariableTo;

public class ContextToHelper {

    /**
     * Returns the value of the first enabled variable with this exact name, or null for a blank
     * key or no match.
     */
    public static String expandVariables(List<ContextVariableTo> variables, String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        return getVariableValue(variables, key);
    }

    private static String getVariableValue(List<ContextVariableTo> variables, String key) {
        if (variables == null || StringUtils.isBlank(key)) {
            return null;
        }
        for (ContextVariableTo contextVariableTo : variables) {
            // A null enabled flag counts as enabled; only an explicit false skips the variable.
            if (contextVariableTo.getEnabled() != null && !contextVariableTo.getEnabled()) {
                continue;
            }
            if (key.equals(contextVariableTo.getName())) {
                return contextVariableTo.getValue();
            }
        }
        return null;
    }
}
