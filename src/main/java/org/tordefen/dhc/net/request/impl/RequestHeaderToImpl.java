/*
 * Serializable bean for one request header; clone copies every field into a new instance.
 */
package org.tordefen.dhc.net.request.impl;

import java.io.Serializable;

import org.tordefen.dhc.net.request.RequestHeaderTo;

/**
 * Holds one request header's name and value plus its enabled, default and virtual flags.
 */
public class RequestHeaderToImpl implements RequestHeaderTo, Serializable {
    private static final long serialVersionUID = 2706128513164739380L;

    String name;
    String value;
    /**
     * The flags are primitives, so a new header starts disabled, not default and not virtual.
     */
    boolean enabled;
    /**
     * Named defaultHeader because default is a Java keyword; isDefault and setDefault expose it.
     */
    boolean defaultHeader;
    boolean virtual;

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
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isDefault() {
        return defaultHeader;
    }

    @Override
    public void setDefault(boolean defaultHeader) {
        this.defaultHeader = defaultHeader;
    }

    @Override
    public boolean isVirtual() {
        return virtual;
    }

    @Override
    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    @Override
    public RequestHeaderTo clone() {
        // HttpRequestToImpl.clone calls this for each non-null header, so a field added to this
        // class must also be copied here or clones lose it.
        RequestHeaderToImpl clone = new RequestHeaderToImpl();
        clone.setName(name);
        clone.setValue(value);
        clone.setEnabled(enabled);
        clone.setDefault(defaultHeader);
        clone.setVirtual(virtual);
        return clone;
    }
}
