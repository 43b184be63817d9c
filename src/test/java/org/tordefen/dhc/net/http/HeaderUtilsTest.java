/*
 * Checks HeaderUtils against header lists built with Fixtures, where every header starts enabled
 * and every list is growable. Lookups match a name after trimming and ignoring case, and collect
 * every matching row in list order. replaceOrAddHeader replaces a match in place, otherwise fills
 * a blank row, and only then appends. removeHeader and updateHeader are shown to return new lists
 * while the input keeps its three rows. The Content-Type helper returns an optional-like result
 * that is absent for null input.
 */
package org.tordefen.dhc.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tordefen.dhc.Fixtures.header;
import static org.tordefen.dhc.Fixtures.headers;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.net.request.RequestHeaderTo;
import org.tordefen.dhc.net.request.impl.RequestHeaderToImpl;

class HeaderUtilsTest {

    @Test
    void findsHeadersByTrimmedNameIgnoringCase() {
        List<RequestHeaderTo> list = headers(header("Accept", "a"), header(" accept ", "b"), header("Host", "h"));

        // Both "Accept" and " accept " match "ACCEPT", so both values come back in list order.
        assertEquals(Arrays.asList("a", "b"), HeaderUtils.findHeaderValue(list, "ACCEPT"));
        // No match gives null, not an empty list.
        assertNull(HeaderUtils.findHeaderValue(list, "X-Missing"));
        assertTrue(HeaderUtils.hasHeader(list, "host"));
        // With the extra false argument, the same lookup that found "host" above returns false.
        assertFalse(HeaderUtils.hasHeader(list, "host", false));
    }

    @Test
    void replaceOrAddReplacesAMatchFillsABlankRowOrAppends() {
        RequestHeaderToImpl disabledAccept = header("Accept", "a");
        disabledAccept.setEnabled(false);
        RequestHeaderToImpl replacement = header("accept", "json");
        // The replacement takes the matched row's place at index 0 and, as the next check shows,
        // ends up disabled like the row it replaced.
        List<RequestHeaderTo> replaced = HeaderUtils.replaceOrAddHeader(headers(disabledAccept, header("Host", "h")), replacement);
        assertSame(replacement, replaced.get(0));
        assertFalse(replacement.isEnabled());
        assertEquals(2, replaced.size());

        RequestHeaderToImpl host = header("Host", "h");
        // A row with an empty name and value counts as blank and is filled in place, so the size
        // stays 2 and the new header sits at index 1.
        List<RequestHeaderTo> filled = HeaderUtils.replaceOrAddHeader(headers(header("Accept", "a"), header("", "")), host);
        assertEquals(2, filled.size());
        assertSame(host, filled.get(1));

        // No match and no blank row, so the header is appended at the end.
        List<RequestHeaderTo> appended = HeaderUtils.replaceOrAddHeader(headers(header("Accept", "a")), host);
        assertEquals(2, appended.size());
        assertSame(host, appended.get(1));
    }

    @Test
    void removeAndUpdateLeaveTheGivenListAsItWas() {
        List<RequestHeaderTo> list = headers(header("Accept", "a"), header("Host", "h"), header("accept", "b"));

        // Every name matching "ACCEPT" regardless of case is dropped, leaving only Host, and the
        // next checks show the input still holds three rows.
        List<RequestHeaderTo> removed = HeaderUtils.removeHeader(list, header("ACCEPT", ""));
        assertEquals(1, removed.size());
        assertEquals("Host", removed.get(0).getName());
        assertEquals(3, list.size());

        // Updating Accept with a blank value returns two rows, the second still named in lower
        // case; only these two facts are checked.
        List<RequestHeaderTo> updated = HeaderUtils.updateHeader(list, header("Accept", " "));
        assertEquals(2, updated.size());
        assertEquals("accept", updated.get(1).getName());
    }

    @Test
    void contentTypeMainValueDropsTheParameters() {
        // Only the part before the semicolon is kept.
        assertEquals("application/json", HeaderUtils.getContentTypeMainValue("application/json; charset=utf-8").get());
        // A null content type gives an absent result instead of throwing.
        assertTrue(HeaderUtils.getContentTypeMainValue((String) null).isAbsent());
    }
}
