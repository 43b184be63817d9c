package org.tordefen.dhc.platform.json;

/**
 * Any JSON value. Each is* method returns the value as that kind, or null when it is another kind;
 * toString() gives the compact JSON text.
 */
public interface JsonValue {
    JsonObject isObject();

    JsonArray isArray();

    JsonString isString();

    JsonNumber isNumber();

    JsonBoolean isBoolean();

    JsonNull isNull();
}
