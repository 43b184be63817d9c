/*
 * Stand-in for the host's JSON values: one wrapper over a Jackson tree node that answers as every
 * JsonValue kind, each is* method returning this wrapper when the node is of that kind.
 */
package org.tordefen.dhc.stubs;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.tordefen.dhc.platform.json.JsonArray;
import org.tordefen.dhc.platform.json.JsonBoolean;
import org.tordefen.dhc.platform.json.JsonNull;
import org.tordefen.dhc.platform.json.JsonNumber;
import org.tordefen.dhc.platform.json.JsonObject;
import org.tordefen.dhc.platform.json.JsonString;
import org.tordefen.dhc.platform.json.JsonValue;

public class JacksonJsonValue implements JsonObject, JsonArray, JsonString, JsonNumber, JsonBoolean, JsonNull {

    final JsonNode node;

    JacksonJsonValue(JsonNode node) {
        this.node = node;
    }

    /**
     * Null for a missing node, so "not there" reads as null, while JSON null is a value.
     */
    static JsonValue wrap(JsonNode node) {
        return node == null || node.isMissingNode() ? null : new JacksonJsonValue(node);
    }

    static JsonNode unwrap(JsonValue value) {
        return value == null ? NullNode.getInstance() : ((JacksonJsonValue) value).node;
    }

    @Override
    public JsonObject isObject() {
        return node.isObject() ? this : null;
    }

    @Override
    public JsonArray isArray() {
        return node.isArray() ? this : null;
    }

    @Override
    public JsonString isString() {
        return node.isTextual() ? this : null;
    }

    @Override
    public JsonNumber isNumber() {
        return node.isNumber() ? this : null;
    }

    @Override
    public JsonBoolean isBoolean() {
        return node.isBoolean() ? this : null;
    }

    @Override
    public JsonNull isNull() {
        return node.isNull() ? this : null;
    }

    @Override
    public JsonValue get(String key) {
        return wrap(node.get(key));
    }

    @Override
    public Set<String> keySet() {
        Set<String> keys = new LinkedHashSet<String>();
        for (Iterator<String> names = node.fieldNames(); names.hasNext(); ) {
            keys.add(names.next());
        }
        return keys;
    }

    @Override
    public boolean containsKey(String key) {
        return node.has(key);
    }

    @Override
    public void put(String key, JsonValue value) {
        ((ObjectNode) node).set(key, unwrap(value));
    }

    @Override
    public Integer size() {
        return node.size();
    }

    @Override
    public JsonValue get(int index) {
        return wrap(node.get(index));
    }

    @Override
    public void set(int index, JsonValue value) {
        ArrayNode array = (ArrayNode) node;
        // An index past the end is not padded, because Jackson's set throws
        // IndexOutOfBoundsException for it.
        if (index == array.size()) {
            array.add(unwrap(value));
        } else {
            array.set(index, unwrap(value));
        }
    }

    @Override
    public String stringValue() {
        // For a node of another kind, Jackson gives null from textValue, 0.0 from doubleValue and
        // false from booleanValue.
        return node.textValue();
    }

    @Override
    public double doubleValue() {
        return node.doubleValue();
    }

    @Override
    public boolean booleanValue() {
        return node.booleanValue();
    }

    /**
     * Compact JSON text; a whole number prints without a fraction.
     */
    @Override
    public String toString() {
        if (node.isFloatingPointNumber() && node.doubleValue() == Math.rint(node.doubleValue())
                && !Double.isInfinite(node.doubleValue())) {
            return String.valueOf(node.longValue());
        }
        return node.toString();
    }
}
