/*
 * The schemes the client can send, each on HTTP/1.1; valueOf takes the lowercase scheme name.
 */
package org.tordefen.dhc.net.uri.impl;

import org.tordefen.dhc.net.http.request.HttpVersion;
import org.tordefen.dhc.net.uri.UriSchemeTo;

/**
 * Each constant's name is its scheme text, so "http" resolves through valueOf while "HTTP" does
 * not.
 */
public enum UriSchemeToImpl implements UriSchemeTo {
    http(false),
    https(true);

    /**
     * True only for https.
     */
    final boolean secure;

    UriSchemeToImpl(boolean secure) {
        this.secure = secure;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public String getVersion() {
        return HttpVersion.V11.name();
    }

    @Override
    public String getName() {
        return name();
    }

    /**
     * This is an exact, case-sensitive scan of the constants, so "Https" returns false, and a null
     * scheme returns false because String.equals(null) is false.
     */
    public static boolean isSupportedScheme(String scheme) {
        for (UriSchemeToImpl supported : values()) {
            if (supported.name().equals(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedScheme(UriSchemeTo scheme) {
        // The null check avoids calling getName on null. Any UriSchemeTo whose name matches a
        // constant passes, not only these enum constants.
        return scheme != null && isSupportedScheme(scheme.getName());
    }
}
