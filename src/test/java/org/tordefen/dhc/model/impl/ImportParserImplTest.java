/*
 * Feeds hand-written export JSON to ImportParserImpl and checks the returned map of entities keyed
 * by node id. The first test puts one node of each kind into a parentId chain and checks that
 * parents resolve to the same instances in the map. It also checks the nested request fields:
 * scheme, query, method, headers, body and assertion. The second test covers input that is not
 * taken as an export. Malformed JSON throws JsonException, while a low or missing version or an
 * array root gives null, and the accepted cases give an empty map when nodes is empty.
 */
package org.tordefen.dhc.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.Host;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.net.uri.impl.UriSchemeToImpl;
import org.tordefen.dhc.platform.json.JsonException;
import org.tordefen.dhc.tests.asserts.AssertionTo;

class ImportParserImplTest {

    private final Host host = new Host();
    /**
     * Built from the host's shared json engine and log.
     */
    private final ImportParserImpl parser = new ImportParserImpl(host.json, host.log);

    @Test
    void parsesEntitiesByIdWithTheirParentsJoined() throws JsonException {
        Map<String, EntityTo> entities = parser.parse("{\"version\": 3, \"nodes\": ["
                + "{\"id\": \"c1\", \"type\": \"Context\", \"name\": \"dev\", \"variables\": [{\"name\": \"host\", \"value\": \"example.com\", \"enabled\": true}]},"
                + "{\"id\": \"p1\", \"type\": \"Project\", \"name\": \"Project\"},"
                + "{\"id\": \"v1\", \"type\": \"Service\", \"name\": \"Service\", \"parentId\": \"p1\"},"
                + "{\"id\": \"s1\", \"type\": \"Scenario\", \"name\": \"Scenario\", \"parentId\": \"v1\", \"requestOrder\": [\"Login\"]},"
                + "{\"id\": \"r1\", \"type\": \"Request\", \"name\": \"Login\", \"parentId\": \"s1\","
                + " \"method\": {\"name\": \"POST\"}, \"uri\": {\"scheme\": {\"name\": \"https\", \"version\": \"V11\"}, \"host\": \"{host}\", \"path\": \"/login\","
                + " \"query\": {\"items\": [{\"name\": \"q\", \"value\": \"1\", \"enabled\": true}]}},"
                + " \"headers\": [{\"name\": \"Accept\", \"value\": \"*/*\", \"enabled\": true}],"
                + " \"body\": {\"bodyType\": \"Text\", \"textBody\": \"{}\"},"
                + " \"assertions\": [{\"subject\": \"ResponseStatus\", \"comparison\": \"Equals\", \"value\": \"200\", \"enabled\": true}]},"
                + "{\"id\": \"x1\", \"type\": \"Unknown\", \"name\": \"skipped\"}, 5]}");

        // Seven nodes go in. The node of type "Unknown" and the bare number 5 are left out, so
        // five entities remain.
        assertEquals(5, entities.size());
        HttpRequestTo login = (HttpRequestTo) entities.get("r1");
        // assertSame up the chain r1, s1, v1, p1 shows that each parentId was replaced by the
        // map's own instance, not by a copy.
        assertSame(entities.get("s1"), login.getParent());
        assertSame(entities.get("v1"), login.getParent().getParent());
        assertSame(entities.get("p1"), login.getParent().getParent().getParent());
        // A node without parentId gets no parent.
        assertNull(entities.get("p1").getParent());
        assertEquals(EntityTo.Type.Scenario, entities.get("s1").getType());
        // The scheme object with name "https" comes back as the enum constant itself.
        assertEquals(UriSchemeToImpl.https, login.getUri().getScheme());
        assertEquals("q", login.getUri().getQuery().getItems().get(0).getName());
        assertEquals("POST", login.getMethod().getName());
        assertEquals("*/*", login.getHeaders().get(0).getValue());
        assertEquals("{}", login.getBody().getTextBody());
        assertEquals(AssertionTo.Subject.ResponseStatus, login.getAssertions().get(0).getSubject());
        // Only the raw variable value is checked. The request host keeps its "{host}" text, which
        // this test does not examine.
        assertEquals("example.com", ((ContextTo) entities.get("c1")).getVariables().get(0).getValue());
    }

    @Test
    void rejectsTextThatIsNotAnExport() throws JsonException {
        // The nodes array is cut off, so parsing fails inside the JSON engine and surfaces as
        // JsonException.
        assertThrows(JsonException.class, () -> parser.parse("{\"version\": 3, \"nodes\": ["));
        // Version 2.9 gives null, as do a missing version and an array root, while versions 3 and
        // 3.7 pass, so fractional versions are read as numbers.
        assertNull(parser.parse("{\"version\": 2.9, \"nodes\": []}"));
        assertNull(parser.parse("{\"nodes\": []}"));
        assertNull(parser.parse("[]"));
        // An accepted export with no nodes gives an empty map, not null.
        assertEquals(0, parser.parse("{\"version\": 3.7, \"nodes\": []}").size());
    }
}
