/*
 * Service entity bean; the type is Service from construction on.
 */
package org.tordefen.dhc.model.impl;

import org.tordefen.dhc.model.ServiceTo;

/**
 * Service entity bean: the constructor sets the type to Service, and the bean adds a collapsed
 * flag.
 */
public class ServiceToImpl extends EntityToImpl implements ServiceTo {
    private static final long serialVersionUID = 2671521945691753783L;

    /**
     * Boxed, so it is null until setCollapsed is called.
     */
    Boolean collapsed;

    public ServiceToImpl() {
        setType(Type.Service);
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
