/*
 * One query parameter: name, value, and flags for enabled and already-encoded.
 */
package org.tordefen.dhc.net.uri;

public interface UriQueryParamTo {
    String getName();
    void setName(String name);

    String getValue();
    void setValue(String value);

    boolean isEnabled();
    void setEnabled(boolean enabled);

    boolean isEncoded();
    void setEncoded(boolean encoded);
}
