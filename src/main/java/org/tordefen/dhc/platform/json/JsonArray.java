package org.tordefen.dhc.platform.json;

/**
 * Indexed JSON value; setting the index equal to size appends.
 */
public interface JsonArray extends JsonValue {
    Integer size();

    JsonValue get(int index);

    void set(int index, JsonValue value);
}
