/*
 * Checked error raised by JsonEngine parsing, binding and JSONPath calls, carrying the underlying
 * cause.
 */
package org.tordefen.dhc.platform.json;

public class JsonException extends Exception {

    private static final long serialVersionUID = -1960385426425937113L;

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
