/*
 * HTTP protocol versions; toString gives lowercase labels such as 'v1.1', while name() still gives
 * 'V11'.
 */
package org.tordefen.dhc.net.http.request;

public enum HttpVersion {
    V11("v1.1"),
    V10("v1.0"),
    V09("v0.9");

    final String asString;

    HttpVersion(String asString) {
        this.asString = asString;
    }

    @Override
    public String toString() {
        return asString;
    }
}
