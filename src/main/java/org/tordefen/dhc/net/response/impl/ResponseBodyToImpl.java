/*
 * Serializable bean for a response body.
 */
package org.tordefen.dhc.net.response.impl;

import java.io.Serializable;

import org.tordefen.dhc.net.response.ResponseBodyTo;
import org.tordefen.dhc.platform.blob.Blob;

/**
 * Holds a response body's id, its blob and an href, each stored as set.
 */
public class ResponseBodyToImpl implements ResponseBodyTo, Serializable {
    private static final long serialVersionUID = -2155044242747779381L;

    String id;
    /**
     * Stored by reference; nothing here copies the blob or keeps it in step with href.
     */
    Blob blob;
    String href;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Blob getBlob() {
        return blob;
    }

    @Override
    public void setBlob(Blob blob) {
        this.blob = blob;
    }

    @Override
    public String getHref() {
        return href;
    }

    @Override
    public void setHref(String href) {
        this.href = href;
    }
}
