/*
 * Serializable bean for one context variable.
 */
package org.tordefen.dhc.model.context.impl;

import java.io.Serializable;

import org.tordefen.dhc.model.context.ContextVariableTo;

/**
 * Holds a context variable's name, value and enabled flag exactly as set.
 */
public class ContextVariableToImpl implements ContextVariableTo, Serializable {
    private static final long serialVersionUID = -651203574895259915L;

    String name;
    String value;
    /**
     * Boxed, so it has three states: null until set, true or false; unboxing a null value throws
     * NullPointerException.
     */
    Boolean enabled;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Boolean getEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
