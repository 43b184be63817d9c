/*
 * Holds the record of one HTTP exchange: when the request was sent and the response received, the
 * request and the headers sent with it, the response and its cache type, the certificates, and the
 * URI.
 */
package org.tordefen.dhc.net.http;

import java.util.Date;
import java.util.List;

import org.tordefen.dhc.net.MessageHeaderTo;
import org.tordefen.dhc.net.SslCertificateTo;
import org.tordefen.dhc.net.http.cache.CacheType;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.response.HttpResponseTo;

public interface HttpClientResultTo {

	public Date getRequestSent();

	public void setRequestSend(Date requestSentOn);

	public Date getResponseReceived();

	public void setResponseReceived(Date responseReceivedOn);

	public HttpRequestTo getRequest();

	public void setRequest(HttpRequestTo request);

	public HttpResponseTo getResponse();

	public void setResponse(HttpResponseTo response);

	/**
	 * These headers are kept apart from the request object, as plain name/value pairs.
	 */
	public List<MessageHeaderTo> getRequestHeaders();

	public void setRequestHeaders(List<MessageHeaderTo> requestHeaders);

	public CacheType getResponseCacheType();

	public void setResponseCacheType(CacheType cacheType);

	/**
	 * This is a list of certificates, each given as an SslCertificateTo view.
	 */
	public List<SslCertificateTo> getCertificates();

	public void setCertificates(List<SslCertificateTo> certificates);

	public String getUri();
    
    public void setUri(String uri);
}
