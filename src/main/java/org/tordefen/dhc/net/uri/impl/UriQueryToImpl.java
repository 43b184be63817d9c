/*
 * Serializable bean for the query part of a URI.
 */
package org.tordefen.dhc.net.uri.impl;

import java.io.Serializable;
import java.util.List;

import org.tordefen.dhc.net.uri.UriQueryParamTo;
import org.tordefen.dhc.net.uri.UriQueryTo;

/**
 * Setters store the reference they are given and getters return that same field, so a caller who
 * passes a list to setItems keeps sharing it with this object.
 */
public class UriQueryToImpl implements UriQueryTo, Serializable {
    private static final long serialVersionUID = -172237242060633201L;

    /**
     * Stays null until setDelimiter is called, since no default separator is applied here.
     */
    Character delimiter;
    /**
     * Parameters are kept in the order the list holds them, and the list is null until set.
     */
    List<UriQueryParamTo> items;

    @Override
    public Character getDelimiter() {
        return delimiter;
    }

    @Override
    public void setDelimiter(Character delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public List<UriQueryParamTo> getItems() {
        return items;
    }

    @Override
    public void setItems(List<UriQueryParamTo> items) {
        this.items = items;
    }
}
