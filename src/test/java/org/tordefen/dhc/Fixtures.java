/*
 * Test builders that create model beans holding only the fields a test needs, with headers and
 * query parameters enabled by default. The builders compose: uri(host, path, params) extends
 * uri(host, path), and request wraps a UriToImpl with a method definition named by text and an
 * empty header list. withTextBody changes an existing request and returns it, so it can wrap a
 * request(...) call. Each list is copied into a new ArrayList, so tests can add or remove entries
 * without hitting the fixed size of Arrays.asList.
 */
package org.tordefen.dhc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.tordefen.dhc.net.http.request.impl.HttpMethodDefinitionImpl;
import org.tordefen.dhc.net.http.request.impl.HttpRequestToImpl;
import org.tordefen.dhc.net.request.RequestBodyType;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.net.request.impl.RequestBodyToImpl;
import org.tordefen.dhc.net.request.impl.RequestHeaderToImpl;
import org.tordefen.dhc.net.uri.UriQueryParamTo;
import org.tordefen.dhc.net.uri.impl.UriQueryParamToImpl;
import org.tordefen.dhc.net.uri.impl.UriQueryToImpl;
import org.tordefen.dhc.net.uri.impl.UriToImpl;

/**
 * Builders for the model objects the tests need.
 */
public class Fixtures {

    /**
     * Enabled is set to true so a header built here takes part by default. A test that needs a
     * disabled row turns it off afterwards, as HeaderUtilsTest does.
     */
    public static RequestHeaderToImpl header(String name, String value) {
        RequestHeaderToImpl header = new RequestHeaderToImpl();
        header.setName(name);
        header.setValue(value);
        header.setEnabled(true);
        return header;
    }

    public static List<RequestHeaderTo> headers(RequestHeaderTo... headers) {
        // Copying makes the list growable, so add and remove on it work, which the fixed-size list
        // from Arrays.asList does not allow.
        return new ArrayList<RequestHeaderTo>(Arrays.asList(headers));
    }

    public static UriToImpl uri(String host, String path) {
        UriToImpl uri = new UriToImpl();
        uri.setHost(host);
        uri.setPath(path);
        return uri;
    }

    public static UriQueryParamToImpl param(String name, String value) {
        UriQueryParamToImpl param = new UriQueryParamToImpl();
        param.setName(name);
        param.setValue(value);
        param.setEnabled(true);
        return param;
    }

    /**
     * With no params this still sets a query whose item list is empty, rather than leaving the
     * query null.
     */
    public static UriToImpl uri(String host, String path, UriQueryParamTo... params) {
        UriToImpl uri = uri(host, path);
        UriQueryToImpl query = new UriQueryToImpl();
        query.setItems(new ArrayList<UriQueryParamTo>(Arrays.asList(params)));
        uri.setQuery(query);
        return uri;
    }

    public static HttpRequestToImpl request(String id, String name, String method, UriToImpl uri) {
        HttpRequestToImpl request = new HttpRequestToImpl();
        request.setId(id);
        request.setName(name);
        // The method is given only by its name, such as "POST", and nothing checks it.
        HttpMethodDefinitionImpl definition = new HttpMethodDefinitionImpl();
        definition.setName(method);
        request.setMethod(definition);
        request.setUri(uri);
        // The empty, growable header list means a built request never has null headers.
        request.setHeaders(headers());
        return request;
    }

    /**
     * Replaces any body the request already had, using the Text body type.
     */
    public static HttpRequestToImpl withTextBody(HttpRequestToImpl request, String text) {
        RequestBodyToImpl body = new RequestBodyToImpl();
        body.setBodyType(RequestBodyType.Text);
        body.setTextBody(text);
        request.setBody(body);
        return request;
    }
}
