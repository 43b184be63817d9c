package org.tordefen.dhc.platform.json;

/**
 * A JSON string value, its text read through stringValue.
 */
public interface JsonString extends JsonValue {
    String stringValue();
}
