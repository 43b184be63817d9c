/*
 * Checks two behaviours of the HTTP request model. First, clone must give a deep copy whose URI,
 * query, method, headers, body text, form items and assertion list can all change with no effect
 * on the original. Second, containsNoErrors must accept a request that has a path but no host, and
 * reject one whose host is blank and whose path is null.
 */
package org.tordefen.dhc.net.http.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tordefen.dhc.Fixtures.header;
import static org.tordefen.dhc.Fixtures.param;
import static org.tordefen.dhc.Fixtures.request;
import static org.tordefen.dhc.Fixtures.uri;
import static org.tordefen.dhc.Fixtures.withTextBody;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.html.form.FormItemTo;
import org.tordefen.dhc.html.form.impl.FormItemToImpl;
import org.tordefen.dhc.html.form.impl.FormToImpl;
import org.tordefen.dhc.net.http.request.impl.HttpRequestToImpl;
import org.tordefen.dhc.tests.asserts.AssertionTo;
import org.tordefen.dhc.tests.asserts.impl.AssertionToImpl;

class HttpRequestToImplTest {

    @Test
    void cloneCanBeRewrittenWithoutTouchingTheOriginal() {
        // The original gets a text body, one query parameter, one header, a one-item form body and
        // an empty assertion list, so every nested part the clone must copy is present.
        HttpRequestToImpl original = withTextBody(request("r1", "Login", "POST", uri("example.com", "/a", param("q", "1"))), "{x}");
        original.getHeaders().add(header("Accept", "a"));
        FormToImpl form = new FormToImpl();
        FormItemToImpl item = new FormItemToImpl();
        item.setName("field");
        form.setItems(new ArrayList<FormItemTo>());
        form.getItems().add(item);
        original.getBody().setFormBody(form);
        original.setAssertions(new ArrayList<AssertionTo>());

        // Every change below goes through the clone. If the clone shared any nested object or list
        // with the original, the asserts on original would fail; with a shared headers list, for
        // example, the original's Accept value would read b.
        HttpRequestTo clone = original.clone();
        clone.getUri().setHost("other.com");
        clone.getUri().getQuery().getItems().get(0).setValue("2");
        clone.getMethod().setName("PUT");
        clone.getHeaders().get(0).setValue("b");
        clone.getBody().setTextBody("done");
        clone.getBody().getFormBody().getItems().get(0).setName("changed");
        clone.getAssertions().add(new AssertionToImpl());

        // Id and name are expected to carry over to the clone unchanged.
        assertEquals("r1", clone.getId());
        assertEquals("Login", clone.getName());
        assertEquals("example.com", original.getUri().getHost());
        assertEquals("1", original.getUri().getQuery().getItems().get(0).getValue());
        assertEquals("POST", original.getMethod().getName());
        assertEquals("a", original.getHeaders().get(0).getValue());
        assertEquals("{x}", original.getBody().getTextBody());
        assertEquals("field", original.getBody().getFormBody().getItems().get(0).getName());
        assertTrue(original.getAssertions().isEmpty());
        // Beyond equal values, the URI object itself must be a different instance.
        assertNotSame(original.getUri(), clone.getUri());
    }

    @Test
    void requestWithoutHostOrPathContainsErrors() {
        // A null host with path /a counts as free of errors, while a blank host with a null path
        // does not.
        assertTrue(request("r1", "a", "GET", uri(null, "/a")).containsNoErrors());
        assertFalse(request("r1", "a", "GET", uri(" ", null)).containsNoErrors());
    }
}
