/*
 * Builds and rewrites URI strings. The string helpers splice a new query or path into existing
 * text, split at the first '#', '?' or '/', and keep any fragment at the end. printUri is the
 * single renderer of a UriTo. ensureSchemeIsSet calls printUri without the scheme to detect a
 * protocol typed into the host or path, then moves that protocol into the scheme field. All
 * methods are static and keep no state.
 */
package org.tordefen.dhc.net.uri;

import org.tordefen.dhc.net.uri.impl.UriSchemeToImpl;
import org.tordefen.dhc.utils.StringUtils;

public class UriUtils {
    public static final String HTTP_SCHEME_AS_STRING  = "http";
    public static final String HTTPS_SCHEME_AS_STRING = "https";

    /**
     * Adds query to the end of url, joining with '&' when url already has a '?' and with '?'
     * otherwise; e.g. 'h/p?a=1#top' with 'b=2' gives 'h/p?a=1&b=2#top'. With a blank url the
     * result is the query with one leading '?', or just '?' when the query is blank too.
     */
    public static String appendQuery(String url, String query) {
        if (StringUtils.isBlank(url)) {
            if (!StringUtils.isBlank(query)) {
                return query.startsWith("?") ? query : "?".concat(query);
            } else {
                return "?";
            }
        } else {
            // The fragment is cut off first and re-added after the new query, because text placed
            // after '#' would become part of the fragment.
            String fragment = "";
            int findex = url.indexOf('#');
            if (findex != -1) {
                fragment = url.substring(findex);
                url = url.substring(0, findex);
            }
            // A query given with its own '?' loses it here, so the separator is not doubled.
            if (query != null && query.startsWith("?")) {
                query = query.substring(1);
            }
            // Only the text before '#' is searched, so a '?' inside the fragment does not count as
            // an existing query.
            int qindex = url.indexOf('?');
            if (qindex != -1) {
                url = url + "&" + query + fragment;
            } else {
                url = url + "?" + query + fragment;
            }
            return url;
        }
    }

    /**
     * Drops any existing query and puts query in its place, keeping the fragment last; e.g.
     * 'h/p?a=1#top' with 'b=2' gives 'h/p?b=2#top'. With a blank url it returns the query prefixed
     * by '?', or null when both are blank.
     */
    public static String replaceQuery(String url, String query) {
        if (StringUtils.isBlank(url)) {
            if (!StringUtils.isBlank(query)) {
                return query.startsWith("?") ? query : "?".concat(query);
            } else {
                return null;
            }
        } else {

            String fragment = "";
            int findex = url.indexOf('#');
            if (findex != -1) {
                fragment = url.substring(findex);
                url = url.substring(0, findex);
            }

            int qindex = url.indexOf('?');
            if (qindex != -1) {
                url = url.substring(0, qindex);
            }

            // A blank query or a lone '?' just removes the query, leaving no dangling '?'.
            if (!StringUtils.isBlank(query) && !"?".equals(query)) {
                if (query.startsWith("?")) {
                    url = url.concat(query);
                } else {
                    url = url.concat("?").concat(query);
                }
            }
            return url + fragment;
        }
    }

    /**
     * Keeps only the text before the first '/' and appends path as given, with no separator added;
     * e.g. 'example.com/a/b' with '/c' gives 'example.com/c'. The string must start with the host,
     * because the first '/' anywhere is taken as the start of the path. A blank path leaves just
     * the host part, and a blank url returns path unchanged.
     */
    public static String replaceAbsolutePath(String url, String path) {
        if (StringUtils.isBlank(url)) {
            return path;
        } else {
            int index = url.indexOf('/');
            if (index == -1) {
                if (!StringUtils.isBlank(path)) {
                    url = url.concat(path);
                }
                return url;
            } else {
                url = url.substring(0, index);
                if (!StringUtils.isBlank(path)) {
                    url = url.concat(path);
                }
                return url;
            }
        }
    }

    /**
     * Replaces the last path segment by keeping text up to and including the last '/' and
     * appending path; e.g. 'h/a/b' with 'c' gives 'h/a/c', and a blank path gives 'h/a/'. Without
     * any '/', a '/' is inserted before path ('h' with 'c' gives 'h/c'). A blank url returns path
     * unchanged.
     */
    public static String replaceRelativePath(String url, String path) {
        if (StringUtils.isBlank(url)) {
            return path;
        } else {
            int index = url.lastIndexOf('/');
            if (index == -1) {
                if (!StringUtils.isBlank(path)) {
                    url = url.concat("/").concat(path);
                }
                return url;
            } else {
                url = url.substring(0, index).concat("/");
                if (!StringUtils.isBlank(path)) {
                    url = url.concat(path);
                }
                return url;
            }
        }
    }

    /**
     * forms uri as follows:
     *
     * scheme_identifier://host_identifier/path_identifier?query_identifier#fragment_identifier
     *
     * @param uriTo
     * @param schemePrintOption
     * @return
     */
    public static String printUri(final UriTo uriTo, SchemePrintOption schemePrintOption) {
        // A null UriTo prints as an empty string.
        String uri = "";
        if (uriTo == null)  {
            return uri;
        }
        // adding scheme
        if ((schemePrintOption == SchemePrintOption.PRINT_SCHEME && uriTo.getScheme() != null)
                || schemePrintOption == SchemePrintOption.PRINT_SCHEME_DEFAULT_HTTP) {
            // PRINT_SCHEME writes the scheme only when one is set, PRINT_SCHEME_DEFAULT_HTTP
            // writes 'http' when none is set, and DONT_PRINT_SCHEME writes none. The scheme name
            // is lowercased.
            uri = uriTo.getScheme() == null ? HTTP_SCHEME_AS_STRING : uriTo.getScheme().getName().toLowerCase();
            // '://' is added unless the path already starts with it, so a path that begins with
            // '://' does not get a doubled separator.
            if (StringUtils.isBlank(uriTo.getPath()) || !uriTo.getPath().startsWith("://")) {
                uri = uri + "://";
            }
        }

        // ensure host/path is not started from slash symbol
        if (uriTo.getHost() != null) {
            // Leading slashes of the host are skipped by appending from the first other character,
            // and a host made only of slashes adds nothing. E.g. host '//example.com' with path
            // '/a' prints as 'example.com/a'.
            for (int i = 0; i < uriTo.getHost().length(); i++) {
                char c = uriTo.getHost().charAt(i);
                if (c != '/') {
                    uri = uri + uriTo.getHost().substring(i);
                    break;
                }
            }
            // With a host present, the path is appended unchanged, so any '/' between host and
            // path must come from the path itself.
            if (uriTo.getPath() != null) {
                uri = uri + uriTo.getPath();
            }
        } else if (uriTo.getPath() != null) {
            // Without a host, the path's leading slashes are stripped in the same way.
            for (int i = 0; i < uriTo.getPath().length(); i++) {
                char c = uriTo.getPath().charAt(i);
                if (c != '/') {
                    uri = uri + uriTo.getPath().substring(i);
                    break;
                }
            }
        }

        // Only enabled parameters are written: the first gets '?' and later ones '&', whatever the
        // query's delimiter. Names and values are written as stored, with no encoding, and an
        // empty value leaves out '=' too. E.g. enabled a=1, disabled b=2 and enabled c with an
        // empty value give '?a=1&c'.
        if (uriTo.getQuery() != null && uriTo.getQuery().getItems() != null) {
            boolean hasQueryParams = false;
            for (UriQueryParamTo qp : uriTo.getQuery().getItems()) {
                if (qp.isEnabled()) {
                    if (hasQueryParams) {
                        uri += '&';
                    } else {
                        uri += '?';
                    }
                    if (qp.getName() != null && !qp.getName().isEmpty()) {
                        uri = uri + qp.getName();
                    }
                    if (qp.getValue() != null && !qp.getValue().isEmpty()) {
                        uri = uri + '=';
                        uri = uri + qp.getValue();
                    }
                    hasQueryParams = true;
                }
            }
        }
        // The fragment gets a '#' unless it already starts with one; an empty fragment still adds
        // a lone '#'.
        if (uriTo.getFragment() != null) {
            if (uriTo.getFragment().startsWith("#")) {
                uri = uri + uriTo.getFragment();
            } else {
                uri = uri + '#' + uriTo.getFragment();
            }
        }
        return uri;
    }

    /**
     * Returns the trimmed text before the first '/'; if there is no '/', before the first '?';
     * failing that, before the first '#'. E.g. 'example.com:8080/a?b' gives 'example.com:8080'.
     * Null or whitespace-only input comes back unchanged, and input with none of these characters
     * comes back untrimmed. Input should carry no scheme, since the first '/' of '://' would end
     * the result.
     */
    public static String extractHostPort(String url) {
        if (url == null || url.trim().isEmpty()) {
            return url;
        }
        int i = url.indexOf('/');
        if (i == -1) {
            i = url.indexOf('?');
            if (i == -1) {
                i = url.indexOf('#');
            }
        }
        if (i != -1) {
            return url.substring(0,i).trim();
        } else {
            return url;
        }
    }

    /**
     * Renders the scheme with its protocol version; e.g. name 'http' with version 'V11' gives
     * 'HTTP/1.1'. The strings compared are the HttpVersion constant names, not toString forms such
     * as 'v1.1'. A null scheme, or any other version including 'V09', gives an empty string.
     */
    public static String printScheme(UriSchemeTo scheme) {
        if (scheme == null) {
            return "";
        }
        if ("V11".equals(scheme.getVersion())) {
            return scheme.getName().toUpperCase() + "/1.1";
        }
        if ("V10".equals(scheme.getVersion())) {
            return scheme.getName().toUpperCase() + "/1.0";
        }
        if ("V09".equals(scheme.getVersion())) {
        }
        return "";
    }

    /**
     * Tells printUri how to handle the scheme: default to http when unset, print it only if set,
     * or never print it.
     */
    public enum SchemePrintOption {
        PRINT_SCHEME_DEFAULT_HTTP, PRINT_SCHEME, DONT_PRINT_SCHEME
    }

    /**
     * if url doesnt start with HTTP or HTTPS protocol, http is prepended
     *
     * @param initialUri
     * @return
     */
    public static String addProtocolIfMissing(String initialUri) {
        String uri = initialUri;
        // remove wrong terminate symbol
        String checkUri = initialUri.trim().toLowerCase();
        if (checkUri.endsWith("/")) {
            uri = uri.substring(0, uri.lastIndexOf('/'));
        }

        if (!UriUtils.isHttp(checkUri) && !UriUtils.isHttps(checkUri)) {
            uri = "http://" + uri;
        }
        return uri;
    }

    public static String getAbsolutePath(UriTo uri) {
        StringBuilder sb = new StringBuilder();
        if (uri.getScheme() == null) {
            sb.append(HTTP_SCHEME_AS_STRING);
        } else {
            sb.append(uri.getScheme().getName());
        }
        sb.append("://");
        if (!StringUtils.isBlank(uri.getHost())) {
            sb.append(uri.getHost());
        }
        if (!StringUtils.isBlank(uri.getPath())) {
            sb.append(uri.getPath());
        }
        return sb.toString();
    }

    public static boolean isHttp(String uri) {
        return !StringUtils.isBlank(uri) &&
                uri.trim().toLowerCase().startsWith("http://");
    }

    public static boolean isHttps(String uri) {
        return !StringUtils.isBlank(uri) &&
                uri.trim().toLowerCase().startsWith("https://");
    }

    /**
     * if protocol is included in host or path, it is moved to the scheme field of {@link UriTo};
     * otherwise a missing scheme defaults to http
     */
    public static void ensureSchemeIsSet(UriTo requestUri) {
        // Prints the URI without its scheme to see whether the host or path text itself starts
        // with a protocol.
        String stringUri = printUri(requestUri, SchemePrintOption.DONT_PRINT_SCHEME);
        if (isHttp(stringUri) || isHttps(stringUri)) {
            // Read as printUri prints them: leading slashes skipped, then surrounding whitespace.
            String host = requestUri.getHost() == null ? null : requestUri.getHost().replaceFirst("^/+", "").trim();
            String path = requestUri.getPath() == null ? null : requestUri.getPath().replaceFirst("^/+", "").trim();
            if (isHttps(host)) {
                requestUri.setScheme(UriSchemeToImpl.valueOf(HTTPS_SCHEME_AS_STRING));
                requestUri.setHost(host.substring("https://".length()));
            } else if (isHttp(host)) {
                requestUri.setScheme(UriSchemeToImpl.valueOf(HTTP_SCHEME_AS_STRING));
                requestUri.setHost(host.substring("http://".length()));
            } else {
                if (isHttps(path)) {
                    requestUri.setScheme(UriSchemeToImpl.valueOf(HTTPS_SCHEME_AS_STRING));
                    requestUri.setPath(path.substring("https://".length()));
                } else if (isHttp(path)) {
                    requestUri.setScheme(UriSchemeToImpl.valueOf(HTTP_SCHEME_AS_STRING));
                    requestUri.setPath(path.substring("http://".length()));
                }
            }
        } else if (requestUri.getScheme() == null) {
            requestUri.setScheme(UriSchemeToImpl.valueOf(HTTP_SCHEME_AS_STRING));
        }
    }
}
