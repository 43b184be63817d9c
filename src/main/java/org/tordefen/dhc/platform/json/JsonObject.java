/*
 * Declares a mutable JSON object whose string keys map to JsonValue entries.
 */
package org.tordefen.dhc.platform.json;

import java.util.Set;

public interface JsonObject extends JsonValue  {

    JsonValue get(String key);
    Set<String> keySet();
    boolean containsKey(String key);

    void put(String key, JsonValue value);

    Integer size();

}
