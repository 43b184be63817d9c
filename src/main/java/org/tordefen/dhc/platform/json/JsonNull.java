/*
 * Marker for a JSON null, returned by JsonValue.isNull, with no methods of its own.
 */
package org.tordefen.dhc.platform.json;

public interface JsonNull extends JsonValue {
}
