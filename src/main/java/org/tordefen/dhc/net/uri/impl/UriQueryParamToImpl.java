/*
 * Serializable bean for one query parameter.
 */
package org.tordefen.dhc.net.uri.impl;

import java.io.Serializable;

import org.tordefen.dhc.net.uri.UriQueryParamTo;

/**
 * Holds one query parameter's name, value and enabled and encoded flags.
 */
public class UriQueryParamToImpl implements UriQueryParamTo, Serializable {
    private static final long serialVersionUID = -3521289658049934810L;

    String name;
    String value;
    /**
     * Both flags default to false, so a new parameter is disabled and not marked encoded.
     */
    boolean enabled;
    /**
     * HttpRequestToImpl's URI copy sets these four fields one by one, so a new field here needs a
     * matching line there too.
     */
    boolean encoded;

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
    public boolean isEncoded() {
        return encoded;
    }

    @Override
    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }
}
