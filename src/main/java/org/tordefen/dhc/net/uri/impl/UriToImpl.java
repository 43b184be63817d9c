/*
 * Serializable bean for a URI split into its parts.
 */
package org.tordefen.dhc.net.uri.impl;

import java.io.Serializable;

import org.tordefen.dhc.net.uri.UriQueryTo;
import org.tordefen.dhc.net.uri.UriSchemeTo;
import org.tordefen.dhc.net.uri.UriTo;

/**
 * Setters store values unchanged and getters return them, so no part is parsed, checked or joined
 * here. Every field starts null.
 */
public class UriToImpl implements UriTo, Serializable {
    private static final long serialVersionUID = 3102228744887297882L;

    /**
     * Any UriSchemeTo implementation can be stored, not only the constants of UriSchemeToImpl.
     */
    UriSchemeTo scheme;
    /**
     * Kept as raw text with no validation, so it may hold text such as "{host}" that still has to
     * be resolved elsewhere.
     */
    String host;
    String path;
    /**
     * Null when no query was set. Fixtures.uri(host, path) leaves it that way, while the overload
     * with params always sets one.
     */
    UriQueryTo query;
    /**
     * Stored apart from path and query, with no leading separator added or removed here.
     */
    String fragment;

    @Override
    public UriSchemeTo getScheme() {
        return scheme;
    }

    @Override
    public void setScheme(UriSchemeTo scheme) {
        this.scheme = scheme;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public UriQueryTo getQuery() {
        return query;
    }

    @Override
    public void setQuery(UriQueryTo query) {
        this.query = query;
    }

    @Override
    public String getFragment() {
        return fragment;
    }

    @Override
    public void setFragment(String fragment) {
        this.fragment = fragment;
    }
}
