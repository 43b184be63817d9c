/*
 * Editable HTTP request model that adds to RequestTo the method, headers and their edit mode, the
 * body, examples, string metadata, and flags for the URI editor and for body evaluation.
 */
package org.tordefen.dhc.net.http.request;

import java.util.List;
import java.util.Map;

import org.tordefen.dhc.net.http.HttpExampleTo;
import org.tordefen.dhc.net.request.RequestBodyTo;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.net.request.RequestHeadersType;
import org.tordefen.dhc.net.request.RequestTo;

public interface HttpRequestTo extends RequestTo {
    HttpMethodDefinition getMethod();

    void setMethod(HttpMethodDefinition method);

    List<RequestHeaderTo> getHeaders();

    void setHeaders(List<RequestHeaderTo> headers);

    RequestHeadersType getHeadersType();

    void setHeadersType(RequestHeadersType headersType);

    boolean getUriEditor();

    void setUriEditor(boolean uriEditor);

    RequestBodyTo getBody();

    void setBody(RequestBodyTo body);

    boolean containsNoErrors();

    void wrap(HttpRequestTo request);

    /**
     * The narrowed return type lets callers clone through the interface with no cast and no
     * CloneNotSupportedException to catch.
     */
    HttpRequestTo clone();

    List<HttpExampleTo> getExamples();

    void setExamples(List<HttpExampleTo> examples);

    Map<String, String> getMetaInfo();

    void setMetaInfo(Map<String, String> metaInfo);

    boolean isBodyEvaluationDisabled();

    void setBodyEvaluationDisabled(boolean bodyEvaluationDisabled);
}
