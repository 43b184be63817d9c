/*
 * Project entity bean; the type is Project from construction on.
 */
package org.tordefen.dhc.model.impl;

import org.tordefen.dhc.model.ProjectTo;

/**
 * Project entity bean: the constructor sets the type to Project, and the bean adds a collapsed
 * flag.
 */
public class ProjecToImpl extends EntityToImpl implements ProjectTo {
    private static final long serialVersionUID = -4457391709265736418L;

    /**
     * Boxed, so it is null until setCollapsed is called.
     */
    Boolean collapsed;

    public ProjecToImpl() {
        setType(Type.Project);
    }

    @Override
    public Boolean getCollapsed() {
        return collapsed;
    }

    @Override
    public void setCollapsed(Boolean collapsed) {
        this.collapsed = collapsed;
    }
}
