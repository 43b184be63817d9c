/*
 * Read-only scheme: name, version string and a secure flag.
 */
package org.tordefen.dhc.net.uri;

public interface UriSchemeTo {
    boolean isSecure();

    String getVersion();

    String getName();
}
