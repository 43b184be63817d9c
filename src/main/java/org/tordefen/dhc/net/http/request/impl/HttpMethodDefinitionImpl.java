/*
 * Serializable bean describing an HTTP method.
 */
package org.tordefen.dhc.net.http.request.impl;

import org.tordefen.dhc.net.http.request.HttpMethodDefinition;

/**
 * Holds an HTTP method's name, custom and request-body flags and link, each read and written
 * directly.
 */
public class HttpMethodDefinitionImpl implements HttpMethodDefinition {
    private static final long serialVersionUID = -3026239342489546536L;

    String name;
    /**
     * Both flags are primitives that default to false, so a fresh definition is neither custom nor
     * marked as taking a body.
     */
    boolean custom;
    boolean requestBody;
    /**
     * HttpRequestToImpl.copyOf copies these four fields one by one, so a field added here must
     * also be added there for clones to keep it.
     */
    String link;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isCustom() {
        return custom;
    }

    @Override
    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    @Override
    public boolean isRequestBody() {
        return requestBody;
    }

    @Override
    public void setRequestBody(boolean requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public void setLink(String link) {
        this.link = link;
    }
}
