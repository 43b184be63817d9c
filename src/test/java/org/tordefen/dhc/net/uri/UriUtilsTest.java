/*
 * Exercises the static URI helpers in three areas: printing a URI model under each scheme option,
 * moving a scheme typed into the host or path into the scheme field, and string-level edits of the
 * query, path and host parts.
 */
package org.tordefen.dhc.net.uri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.tordefen.dhc.Fixtures.param;
import static org.tordefen.dhc.Fixtures.uri;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.net.uri.UriUtils.SchemePrintOption;
import org.tordefen.dhc.net.uri.impl.UriQueryParamToImpl;
import org.tordefen.dhc.net.uri.impl.UriSchemeToImpl;
import org.tordefen.dhc.net.uri.impl.UriToImpl;

class UriUtilsTest {

    @Test
    void printUriJoinsThePartsAndOnlyEnabledParameters() {
        UriQueryParamToImpl disabled = param("b", "2");
        disabled.setEnabled(false);
        // The host starts with //, yet the expected output has only one // after the scheme. The
        // disabled b parameter is dropped, and c with an empty value prints as a bare name, giving
        // a=1&c.
        UriToImpl uri = uri("//example.com", "/a", param("a", "1"), disabled, param("c", ""));
        uri.setFragment("top");

        assertEquals("http://example.com/a?a=1&c#top", UriUtils.printUri(uri, SchemePrintOption.PRINT_SCHEME_DEFAULT_HTTP));
        // With no scheme set, PRINT_SCHEME prints no prefix, while PRINT_SCHEME_DEFAULT_HTTP above
        // falls back to http.
        assertEquals("example.com/a?a=1&c#top", UriUtils.printUri(uri, SchemePrintOption.PRINT_SCHEME));
        uri.setScheme(UriSchemeToImpl.https);
        assertEquals("https://example.com/a?a=1&c#top", UriUtils.printUri(uri, SchemePrintOption.PRINT_SCHEME));
        assertEquals("example.com/a?a=1&c#top", UriUtils.printUri(uri, SchemePrintOption.DONT_PRINT_SCHEME));
        // printScheme gives the upper-case protocol with a version, not the prefix used in the
        // URI.
        assertEquals("HTTPS/1.1", UriUtils.printScheme(uri.getScheme()));
    }

    @Test
    void ensureSchemeIsSetMovesATypedSchemeIntoTheSchemeField() {
        UriToImpl inHost = uri("https://example.com", "/a");
        // A scheme typed at the start of the host is stripped from it and stored as the scheme
        // value.
        UriUtils.ensureSchemeIsSet(inHost);
        assertEquals(UriSchemeToImpl.https, inHost.getScheme());
        assertEquals("example.com", inHost.getHost());

        UriToImpl inPath = uri(null, "http://example.com/a");
        // With a null host, the scheme is taken from the front of the path, and host and path stay
        // joined in the path.
        UriUtils.ensureSchemeIsSet(inPath);
        assertEquals(UriSchemeToImpl.http, inPath.getScheme());
        assertEquals("example.com/a", inPath.getPath());

        UriToImpl missing = uri("example.com", "/a");
        // With no scheme typed anywhere, the helper sets http and leaves the host as it was.
        UriUtils.ensureSchemeIsSet(missing);
        assertEquals(UriSchemeToImpl.http, missing.getScheme());
        assertEquals("example.com", missing.getHost());
    }

    @Test
    void queryHelpersKeepTheFragmentLast() {
        // New parameters go in before the fragment, so h/p?a=1#top plus b=2 gives h/p?a=1&b=2#top.
        // Replacing the query also keeps #top at the end.
        assertEquals("h/p?a=1&b=2#top", UriUtils.appendQuery("h/p?a=1#top", "b=2"));
        assertEquals("h/p?b=2#top", UriUtils.replaceQuery("h/p?a=1#top", "b=2"));
        // Replacing the query with a lone ? removes it entirely, and a blank replacement on an
        // empty string yields null.
        assertEquals("h/p#top", UriUtils.replaceQuery("h/p?a=1#top", "?"));
        assertNull(UriUtils.replaceQuery("", " "));
        assertEquals("example.com:8080", UriUtils.extractHostPort("example.com:8080/a?b"));
        // A relative path replaces only the last segment, b becoming c, while an absolute path
        // replaces everything after the host.
        assertEquals("h/a/c", UriUtils.replaceRelativePath("h/a/b", "c"));
        assertEquals("example.com/c", UriUtils.replaceAbsolutePath("example.com/a/b", "/c"));
        // The trailing slash of the input is dropped when the protocol is added.
        assertEquals("http://example.com", UriUtils.addProtocolIfMissing("example.com/"));
    }
}
