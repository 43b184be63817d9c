/*
 * Serializable bean for a response header.
 */
package org.tordefen.dhc.net.impl;

import java.io.Serializable;

import org.tordefen.dhc.net.MessageHeaderTo;

/**
 * Holds one header's name and value exactly as given, with no trimming, case folding or
 * validation; HttpResponseToImpl keeps lists of MessageHeaderTo in its headers and requestHeaders
 * fields.
 */
public class MessageHeaderToImpl implements MessageHeaderTo, Serializable {
    private static final long serialVersionUID = 3120064639642359190L;

    String name;
    String value;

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
}
