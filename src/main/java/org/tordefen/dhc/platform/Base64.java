package org.tordefen.dhc.platform;

/**
 * Base64 encoding of text, supplied by the host.
 */
public interface Base64 {
    String encode(String input);
}
