/*
 * Mutable record of one HTTP exchange, filled through setters and read through HttpClientResultTo.
 * It holds the target URI, the time the request was sent and the time the response arrived, the
 * request and response objects, the request headers, the response's cache type and the SSL
 * certificates. Setters store the given references without copying. Every field starts as null
 * until its setter is called.
 */
package org.tordefen.dhc.net.http.impl;

import java.util.Date;
import java.util.List;

import org.tordefen.dhc.net.MessageHeaderTo;
import org.tordefen.dhc.net.SslCertificateTo;
import org.tordefen.dhc.net.http.HttpClientResultTo;
import org.tordefen.dhc.net.http.cache.CacheType;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.response.HttpResponseTo;

public class HttpClientResultToImpl implements HttpClientResultTo {
    private String uri;

    /**
     * Read by getRequestSent and written by setRequestSend; the two method names differ but both
     * use this field.
     */
    private Date requestSend;
    private Date responseReceived;

    private HttpRequestTo request;
    private HttpResponseTo response;

    private List<MessageHeaderTo> requestHeaders;
    private CacheType responseCacheType;

    /**
     * Lists are held by reference, so later changes the caller makes to a list show through the
     * getter.
     */
    private List<SslCertificateTo> certificates;


    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public List<SslCertificateTo> getCertificates() {
        return certificates;
    }

    @Override
    public void setCertificates(List<SslCertificateTo> certificates) {
        this.certificates = certificates;
    }

    @Override
    public CacheType getResponseCacheType() {
        return responseCacheType;
    }

    @Override
    public void setResponseCacheType(CacheType responseCacheType) {
        this.responseCacheType = responseCacheType;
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
    public HttpResponseTo getResponse() {
        return response;
    }

    @Override
    public void setResponse(HttpResponseTo response) {
        this.response = response;
    }

    @Override
    public HttpRequestTo getRequest() {
        return request;
    }

    @Override
    public void setRequest(HttpRequestTo request) {
        this.request = request;
    }

    @Override
    public Date getResponseReceived() {
        return responseReceived;
    }

    @Override
    public void setResponseReceived(Date responseDate) {
        this.responseReceived = responseDate;
    }

    @Override
    public Date getRequestSent() {
        return requestSend;
    }

    @Override
    public void setRequestSend(Date sentDate) {
        this.requestSend = sentDate;
    }
}
