/*
 * Serializable bean for a received response.
 */
package org.tordefen.dhc.net.http.response.impl;

import java.io.Serializable;
import java.util.List;

import org.tordefen.dhc.net.MessageHeaderTo;
import org.tordefen.dhc.net.http.request.HttpVersion;
import org.tordefen.dhc.net.http.response.HttpResponseTo;
import org.tordefen.dhc.net.http.response.HttpStatusTo;
import org.tordefen.dhc.net.response.ResponseBodyTo;

/**
 * Holds a received response's status, version, headers, body and request headers. It also holds
 * the string ids and the date that tie the response to a request and a repository, each stored and
 * returned as set.
 */
public class HttpResponseToImpl implements HttpResponseTo, Serializable {
    private static final long serialVersionUID = -3696924657747961324L;

    /**
     * id, repositoryId and requestId are plain strings; nothing here checks that they refer to
     * anything.
     */
    String id;
    HttpStatusTo status;
    HttpVersion version;
    /**
     * Both header lists are stored by reference, so the caller's later changes show here, and
     * order and duplicates are kept as given.
     */
    List<MessageHeaderTo> headers;
    ResponseBodyTo body;
    List<MessageHeaderTo> requestHeaders;
    String repositoryId;
    /**
     * Kept as a string; no parsing or format check happens here.
     */
    String receivedDate;
    /**
     * Links to the request only by id, so no request object is held.
     */
    String requestId;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public HttpStatusTo getStatus() {
        return status;
    }

    @Override
    public void setStatus(HttpStatusTo status) {
        this.status = status;
    }

    @Override
    public HttpVersion getVersion() {
        return version;
    }

    @Override
    public void setVersion(HttpVersion version) {
        this.version = version;
    }

    @Override
    public List<MessageHeaderTo> getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(List<MessageHeaderTo> headers) {
        this.headers = headers;
    }

    @Override
    public ResponseBodyTo getBody() {
        return body;
    }

    @Override
    public void setBody(ResponseBodyTo body) {
        this.body = body;
    }

    @Override
    public List<MessageHeaderTo> getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public void setRequestHeaders(List<MessageHeaderTo> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    @Override
    public String getRepositoryId() {
        return repositoryId;
    }

    @Override
    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    @Override
    public String getReceivedDate() {
        return receivedDate;
    }

    @Override
    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
