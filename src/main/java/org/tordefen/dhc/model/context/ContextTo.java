/*
 * Context entity holding a list of variables and a ContextType scope; it is the interface that
 * EntityTo.Type.Context maps to.
 */
package org.tordefen.dhc.model.context;

import java.util.List;

import org.tordefen.dhc.model.EntityTo;

public interface ContextTo extends EntityTo {
    List<ContextVariableTo> getVariables();

    void setVariables(List<ContextVariableTo> variables);

    ContextType getContextType();

    void setContextType(ContextType contextType);
}
