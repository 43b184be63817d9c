/*
 * Response side of an exchange: status, protocol version, headers and body. It also holds the
 * request's headers, a received date kept as a string, and ids that tie it to a repository and to
 * a request. Each field has a plain getter and setter.
 */
package org.tordefen.dhc.net.http.response;

import java.util.List;

import org.tordefen.dhc.net.MessageHeaderTo;
import org.tordefen.dhc.net.http.request.HttpVersion;
import org.tordefen.dhc.net.response.ResponseBodyTo;

public interface HttpResponseTo {
    String getId();
    void setId(String id);

    HttpStatusTo getStatus();
    void setStatus(HttpStatusTo status);

    HttpVersion getVersion();
    void setVersion(HttpVersion version);

    List<MessageHeaderTo> getHeaders();
    void setHeaders(List<MessageHeaderTo> headers);

    ResponseBodyTo getBody();
    void setBody(ResponseBodyTo body);

    List<MessageHeaderTo> getRequestHeaders();
    void setRequestHeaders(List<MessageHeaderTo> headers);

    String getRepositoryId();
    void setRepositoryId(String repositoryId);

    String getReceivedDate();
    void setReceivedDate(String scope);

    String getRequestId();
    void setRequestId(String requestId);
}
