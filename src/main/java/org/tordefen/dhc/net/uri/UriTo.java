/*
 * URI split into scheme, host, path, query and fragment; UriUtils.printUri joins these back into
 * one string.
 */
package org.tordefen.dhc.net.uri;

public interface UriTo {
    UriSchemeTo getScheme();

    void setScheme(UriSchemeTo scheme);

    String getPath();

    void setPath(String path);

    UriQueryTo getQuery();

    void setQuery(UriQueryTo query);

    String getFragment();

    void setFragment(String fragment);

    String getHost();

    void setHost(String host);
}
