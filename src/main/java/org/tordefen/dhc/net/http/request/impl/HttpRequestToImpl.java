/*
 * Request entity bean. clone is a deep copy of every part that request evaluation rewrites (URI
 * with its query, method, headers, body and the assertions list), so the copy can be changed
 * without touching the original.
 */
package org.tordefen.dhc.net.http.request.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tordefen.dhc.model.impl.EntityToImpl;
import org.tordefen.dhc.net.http.HttpExampleTo;
import org.tordefen.dhc.net.http.request.HttpMethodDefinition;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.request.RequestBodyTo;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.net.request.RequestHeadersType;
import org.tordefen.dhc.net.request.impl.RequestBodyToImpl;
import org.tordefen.dhc.net.uri.UriQueryParamTo;
import org.tordefen.dhc.net.uri.UriTo;
import org.tordefen.dhc.net.uri.impl.UriQueryParamToImpl;
import org.tordefen.dhc.net.uri.impl.UriQueryToImpl;
import org.tordefen.dhc.net.uri.impl.UriToImpl;
import org.tordefen.dhc.tests.asserts.AssertionTo;
import org.tordefen.dhc.utils.Objects;
import org.tordefen.dhc.utils.StringUtils;

/**
 * Request entity bean holding the URI, method, headers, body, assertions and display data of one
 * HTTP request. wrap copies every property of another request into this one by reference. clone
 * builds on wrap and then swaps the nested parts for copies made by the three copyOf helpers and
 * by the header and form clone methods. equals compares eleven of the properties, and
 * containsNoErrors is a readiness check on the method and URI; the other accessors read and store
 * fields directly.
 */
public class HttpRequestToImpl extends EntityToImpl implements HttpRequestTo {
    private static final long serialVersionUID = -1848437265011270467L;

    UriTo uri;
    String shareLink;
    /**
     * A clone gets a new list holding the same AssertionTo objects, so adding or removing entries
     * on the copy is independent, but an edit to an assertion is seen by both.
     */
    List<AssertionTo> assertions;
    HttpMethodDefinition method;
    /**
     * May contain null entries; clone keeps them as nulls at the same positions.
     */
    List<RequestHeaderTo> headers;
    RequestHeadersType headersType;
    /**
     * Read through getUriEditor rather than an is-getter, and left out of equals.
     */
    boolean uriEditor;
    RequestBodyTo body;
    /**
     * Left out of equals, like metaInfo, uriEditor, the description fields and the sync fields, so
     * two requests that differ only there compare equal.
     */
    List<HttpExampleTo> examples;
    /**
     * clone copies this into a HashMap, so the copy's iteration order can differ from the
     * original's if the original map kept insertion order.
     */
    Map<String, String> metaInfo;
    boolean bodyEvaluationDisabled;

    /**
     * wrap overwrites this type with the source's, so a clone takes whatever type its source
     * carried.
     */
    public HttpRequestToImpl() {
        setType(Type.Request);
    }

    @Override
    public UriTo getUri() {
        return uri;
    }

    @Override
    public void setUri(UriTo uri) {
        this.uri = uri;
    }

    @Override
    public String getShareLink() {
        return shareLink;
    }

    @Override
    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    @Override
    public List<AssertionTo> getAssertions() {
        return assertions;
    }

    @Override
    public void setAssertions(List<AssertionTo> assertions) {
        this.assertions = assertions;
    }

    @Override
    public HttpMethodDefinition getMethod() {
        return method;
    }

    @Override
    public void setMethod(HttpMethodDefinition method) {
        this.method = method;
    }

    @Override
    public List<RequestHeaderTo> getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(List<RequestHeaderTo> headers) {
        this.headers = headers;
    }

    @Override
    public RequestHeadersType getHeadersType() {
        return headersType;
    }

    @Override
    public void setHeadersType(RequestHeadersType headersType) {
        this.headersType = headersType;
    }

    @Override
    public boolean getUriEditor() {
        return uriEditor;
    }

    @Override
    public void setUriEditor(boolean uriEditor) {
        this.uriEditor = uriEditor;
    }

    @Override
    public RequestBodyTo getBody() {
        return body;
    }

    @Override
    public void setBody(RequestBodyTo body) {
        this.body = body;
    }

    @Override
    public List<HttpExampleTo> getExamples() {
        return examples;
    }

    @Override
    public void setExamples(List<HttpExampleTo> examples) {
        this.examples = examples;
    }

    @Override
    public Map<String, String> getMetaInfo() {
        return metaInfo;
    }

    @Override
    public void setMetaInfo(Map<String, String> metaInfo) {
        this.metaInfo = metaInfo;
    }

    @Override
    public boolean isBodyEvaluationDisabled() {
        return bodyEvaluationDisabled;
    }

    @Override
    public void setBodyEvaluationDisabled(boolean bodyEvaluationDisabled) {
        this.bodyEvaluationDisabled = bodyEvaluationDisabled;
    }

    /**
     * True when the request has a method and a URI with a host or a path.
     */
    @Override
    public boolean containsNoErrors() {
        // Query and fragment are ignored. A blank host with path "/items" gives true, while a
        // blank host and a blank path give false even when a scheme is set. A null method or uri
        // gives false before uri is dereferenced.
        return method != null && uri != null && !(StringUtils.isBlank(uri.getHost()) && StringUtils.isBlank(uri.getPath()));
    }

    /**
     * Copies the other request's properties into this one; nested objects are shared.
     */
    @Override
    public void wrap(HttpRequestTo request) {
        // Inherited fields go through setters because EntityToImpl's package-private fields are
        // not visible from this package, while this class's own fields are assigned directly;
        // identity fields such as id and type are overwritten too.
        setType(request.getType());
        setName(request.getName());
        setDescription(request.getDescription());
        setDescriptionHeight(request.getDescriptionHeight());
        setDescriptionCollapsed(request.getDescriptionCollapsed());
        setId(request.getId());
        setLastModified(request.getLastModified());
        setParent(request.getParent());
        setShared(request.isShared());
        setRemoteModification(request.getRemoteModification());
        setModifiedLocally(request.isModifiedLocally());
        uri = request.getUri();
        shareLink = request.getShareLink();
        assertions = request.getAssertions();
        method = request.getMethod();
        headers = request.getHeaders();
        headersType = request.getHeadersType();
        uriEditor = request.getUriEditor();
        body = request.getBody();
        examples = request.getExamples();
        metaInfo = request.getMetaInfo();
        bodyEvaluationDisabled = request.isBodyEvaluationDisabled();
    }

    @Override
    public boolean equals(HttpRequestTo request) {
        // Overloads rather than overrides equals(Object), so it runs only when the argument's
        // static type is HttpRequestTo; callers of equals(Object), such as hash collections, get
        // Object's identity comparison instead. headersType is compared with ==.
        return request != null
                && Objects.equals(getType(), request.getType())
                && Objects.equals(getId(), request.getId())
                && Objects.equals(getName(), request.getName())
                && Objects.equals(uri, request.getUri())
                && Objects.equals(method, request.getMethod())
                && Objects.equals(headers, request.getHeaders())
                && headersType == request.getHeadersType()
                && Objects.equals(body, request.getBody())
                && Objects.equals(assertions, request.getAssertions())
                && Objects.equals(shareLink, request.getShareLink())
                && bodyEvaluationDisabled == request.isBodyEvaluationDisabled();
    }

    @Override
    public HttpRequestTo clone() {
        HttpRequestToImpl clone = new HttpRequestToImpl();
        // wrap first gives a full shallow copy. The steps after it replace only the nested parts
        // below, so parent, shareLink and the plain strings stay shared.
        clone.wrap(this);
        clone.setUri(copyOf(uri));
        clone.setMethod(copyOf(method));
        if (headers != null) {
            List<RequestHeaderTo> clonedHeaders = new ArrayList<RequestHeaderTo>();
            for (RequestHeaderTo header : headers) {
                // Each header gets its own clone, so editing a header value on the copy leaves the
                // original's header alone.
                clonedHeaders.add(header != null ? header.clone() : null);
            }
            clone.setHeaders(clonedHeaders);
        }
        // The body copy shares the text and file bodies but gets its own form body.
        clone.setBody(copyOf(body));
        // A null list needs no step here, because wrap already copied the null reference.
        if (assertions != null) {
            clone.setAssertions(new ArrayList<AssertionTo>(assertions));
        }
        if (examples != null) {
            clone.setExamples(new ArrayList<HttpExampleTo>(examples));
        }
        if (metaInfo != null) {
            clone.setMetaInfo(new HashMap<String, String>(metaInfo));
        }
        return clone;
    }

    /**
     * Rebuilds the URI as a UriToImpl from scheme, host, path, fragment and query. A null query or
     * null item list stays null, and a null item stays null at its index, so the items [a, null,
     * b] copy to [a', null, b'] with matching indexes.
     */
    private static UriTo copyOf(UriTo uri) {
        if (uri == null) {
            return null;
        }
        UriToImpl copy = new UriToImpl();
        copy.setScheme(uri.getScheme());
        copy.setHost(uri.getHost());
        copy.setPath(uri.getPath());
        copy.setFragment(uri.getFragment());
        if (uri.getQuery() != null) {
            UriQueryToImpl query = new UriQueryToImpl();
            query.setDelimiter(uri.getQuery().getDelimiter());
            if (uri.getQuery().getItems() != null) {
                List<UriQueryParamTo> items = new ArrayList<UriQueryParamTo>();
                for (UriQueryParamTo item : uri.getQuery().getItems()) {
                    UriQueryParamToImpl param = null;
                    if (item != null) {
                        param = new UriQueryParamToImpl();
                        param.setName(item.getName());
                        param.setValue(item.getValue());
                        param.setEnabled(item.isEnabled());
                        param.setEncoded(item.isEncoded());
                    }
                    items.add(param);
                }
                query.setItems(items);
            }
            copy.setQuery(query);
        }
        return copy;
    }

    /**
     * Copies the four values HttpMethodDefinitionImpl stores into a new instance; a field added
     * there must be added here too.
     */
    private static HttpMethodDefinition copyOf(HttpMethodDefinition method) {
        if (method == null) {
            return null;
        }
        HttpMethodDefinitionImpl copy = new HttpMethodDefinitionImpl();
        copy.setName(method.getName());
        copy.setCustom(method.isCustom());
        copy.setRequestBody(method.isRequestBody());
        copy.setLink(method.getLink());
        return copy;
    }

    /**
     * textBody and fileBody are copied by reference while formBody is cloned, so only the form
     * body gets its own object; a null form body stays null.
     */
    private static RequestBodyTo copyOf(RequestBodyTo body) {
        if (body == null) {
            return null;
        }
        RequestBodyToImpl copy = new RequestBodyToImpl();
        copy.setAutoSetLength(body.getAutoSetLength());
        copy.setBodyType(body.getBodyType());
        copy.setTextBodyEditorHeight(body.getTextBodyEditorHeight());
        copy.setTextBody(body.getTextBody());
        copy.setFileBody(body.getFileBody());
        copy.setFormBody(body.getFormBody() != null ? body.getFormBody().clone() : null);
        return copy;
    }
}
