package org.tordefen.dhc.platform.json;

/**
 * JSON parsing, binding, printing and JSONPath, supplied by the host.
 */
public interface JsonEngine {
    JsonValue fromJson(String json) throws JsonException;

    <T> T fromJson(String json, Class<T> clazz) throws JsonException;

    String toJson(JsonValue value);

    /**
     * Null when nothing matches.
     */
    JsonValue jsonPath(JsonValue root, String path) throws JsonException;

    JsonObject newJsonObject();

    JsonArray newJsonArray();

    JsonValue newJsonString(String value);

    JsonValue newJsonNumber(Integer value);
}
