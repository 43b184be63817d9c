/*
 * Context entity bean: its variables in order and its scope type.
 */
package org.tordefen.dhc.model.context.impl;

import java.util.List;

import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.model.context.ContextType;
import org.tordefen.dhc.model.context.ContextVariableTo;
import org.tordefen.dhc.model.impl.EntityToImpl;

/**
 * Context entity bean whose constructor sets the type to Context, which is what callers test with
 * getType() before casting an EntityTo to ContextTo.
 */
public class ContextToImpl extends EntityToImpl implements ContextTo {
    private static final long serialVersionUID = -2875293200062377941L;

    /**
     * setVariables keeps the caller's list itself, so later edits to that list show through here;
     * the field is null until set.
     */
    List<ContextVariableTo> variables;
    ContextType contextType;

    public ContextToImpl() {
        setType(Type.Context);
    }

    @Override
    public List<ContextVariableTo> getVariables() {
        return variables;
    }

    @Override
    public void setVariables(List<ContextVariableTo> variables) {
        this.variables = variables;
    }

    @Override
    public ContextType getContextType() {
        return contextType;
    }

    @Override
    public void setContextType(ContextType contextType) {
        this.contextType = contextType;
    }
}
