/*
 * Tests how BaseRequestEvaluator turns a stored request into an effective one. Each part (scheme,
 * host, path, query parameters, method, headers, and a text or form body) has its context
 * expressions replaced in the result, while the stored request keeps its templates. The tests also
 * check isDynamic, which reports whether any part holds an expression, and the flag that turns
 * body evaluation off. The anonymous subclass supplies the query-string decode and encode hooks
 * using the JDK URL codec in UTF-8.
 */
package org.tordefen.dhc.script.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tordefen.dhc.Fixtures.header;
import static org.tordefen.dhc.Fixtures.param;
import static org.tordefen.dhc.Fixtures.request;
import static org.tordefen.dhc.Fixtures.uri;
import static org.tordefen.dhc.Fixtures.withTextBody;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.Host;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.html.form.FormItemTo;
import org.tordefen.dhc.html.form.FormItemType;
import org.tordefen.dhc.html.form.impl.FormItemToImpl;
import org.tordefen.dhc.html.form.impl.FormToImpl;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.http.request.impl.HttpRequestToImpl;
import org.tordefen.dhc.net.request.RequestBodyType;
import org.tordefen.dhc.net.uri.UriUtils;
import org.tordefen.dhc.net.uri.impl.UriQueryParamToImpl;
import org.tordefen.dhc.net.uri.impl.UriSchemeToImpl;
import org.tordefen.dhc.tests.impl.ScenarioToImpl;

class BaseRequestEvaluatorTest {

    /**
     * Supplies the contexts, the script evaluator and the repository used by the evaluator under
     * test.
     */
    private final Host host = new Host();
    /**
     * URLEncoder writes spaces as +, which is why the expected URI below contains q=alice+smith.
     */
    private final BaseRequestEvaluator evaluator = new BaseRequestEvaluator(host.contexts, host.evaluator) {
        @Override
        protected String decodeQueryString(String queryString) {
            return URLDecoder.decode(queryString, StandardCharsets.UTF_8);
        }

        @Override
        protected String encodeQueryString(String queryString) {
            return URLEncoder.encode(queryString, StandardCharsets.UTF_8);
        }
    };

    @Test
    void effectiveRequestHasEveryPartEvaluated() {
        // The host variable includes a scheme, so evaluation must also move https into the scheme
        // field.
        host.selectContext("dev", "host", "https://example.com", "user", "alice", "verb", "purge", "token", "t0k");
        // Marked as encoded, this parameter keeps its %20 as it is while {user} inside it still
        // expands. The space in q, by contrast, is encoded as +.
        UriQueryParamToImpl encoded = param("raw", "{user}%20x");
        encoded.setEncoded(true);
        HttpRequestToImpl original = withTextBody(
                request("r1", "Get user", "{verb}", uri("{host}", "/users/${user}", param("q", "${user} smith"), encoded)),
                "{\"name\":\"${user}\"}");
        // With the custom flag set, the method name itself is a template, and its evaluated value
        // comes back upper-cased as PURGE.
        original.getMethod().setCustom(true);
        original.getHeaders().add(header("Authorization", "Bearer {token}"));

        // The asserts on original further down show it still holds {host} and {verb}, so effective
        // works on a separate object.
        HttpRequestTo effective = Promises.get(evaluator.effective(original, host.repository));

        assertEquals("https://example.com/users/alice?q=alice+smith&raw=alice%20x",
                UriUtils.printUri(effective.getUri(), UriUtils.SchemePrintOption.PRINT_SCHEME));
        assertEquals(UriSchemeToImpl.https, effective.getUri().getScheme());
        assertEquals("PURGE", effective.getMethod().getName());
        assertEquals("Bearer t0k", effective.getHeaders().get(0).getValue());
        assertEquals("{\"name\":\"alice\"}", effective.getBody().getTextBody());
        assertEquals("{host}", original.getUri().getHost());
        assertEquals("{verb}", original.getMethod().getName());
        // The request holds expressions in several parts, so isDynamic reports true.
        assertTrue(Promises.get(evaluator.isDynamic(original, host.repository)));
    }

    @Test
    void formBodyAndDisabledBodyEvaluation() {
        host.selectContext("dev", "user", "alice");
        HttpRequestToImpl original = request("r1", "Form", "POST", uri("example.com", "/"));
        original.setBody(new org.tordefen.dhc.net.request.impl.RequestBodyToImpl());
        // In a form body, the value of each item is evaluated like the other parts; this one is
        // enabled and of type Text.
        original.getBody().setBodyType(RequestBodyType.Form);
        FormItemToImpl item = new FormItemToImpl();
        item.setEnabled(true);
        item.setType(FormItemType.Text);
        item.setName("name");
        item.setValue("{user}");
        original.getBody().setFormBody(new FormToImpl());
        original.getBody().getFormBody().setItems(new ArrayList<FormItemTo>());
        original.getBody().getFormBody().getItems().add(item);

        HttpRequestTo effective = Promises.get(evaluator.effective(original, host.repository));
        assertEquals("alice", effective.getBody().getFormBody().getItems().get(0).getValue());
        assertTrue(Promises.get(evaluator.isDynamic(original, host.repository)));

        // With body evaluation disabled, the form value stays literal. The body held the only
        // expression, so isDynamic turns false as well.
        original.setBodyEvaluationDisabled(true);
        assertEquals("{user}", Promises.get(evaluator.effective(original, host.repository)).getBody().getFormBody().getItems().get(0).getValue());
        assertFalse(Promises.get(evaluator.isDynamic(original, host.repository)));
    }

    @Test
    void staticRequestIsNotDynamicWhileAScenarioIs() {
        host.selectContext("dev");
        // No part holds an expression, so the request is not dynamic, even though its text body is
        // {}.
        assertFalse(Promises.get(evaluator.isDynamic(withTextBody(request("r1", "a", "GET", uri("example.com", "/a")), "{}"), host.repository)));
        // A scenario is reported as dynamic even when it is empty.
        assertTrue(Promises.get(evaluator.isDynamic(new ScenarioToImpl(), host.repository)));
    }
}
