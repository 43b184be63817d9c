/*
 * Base request model: URI, share link, assertions, and an id inherited from EntityTo.
 */
package org.tordefen.dhc.net.request;

import java.util.List;

import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.uri.UriTo;
import org.tordefen.dhc.tests.asserts.AssertionTo;

public interface RequestTo extends EntityTo {
    UriTo getUri();

    void setUri(UriTo uri);

    /**
     * This overloads equals(Object) rather than overriding it, so collections never call it. It
     * applies only when the argument's static type is HttpRequestTo.
     */
    boolean equals(HttpRequestTo request);

    String getShareLink();

    void setShareLink(String shareLink);

    List<AssertionTo> getAssertions();

    void setAssertions(List<AssertionTo> assertions);

    @Override
    void setId(String id);
}
