/*
 * Builds a HashMap through chained put calls. A repeated key keeps its last value, and entry order
 * is not preserved, as HashMap gives no order.
 */
package org.tordefen.dhc.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * build() returns the live backing map, not a copy.
 */
public class MapBuilder<K, V> {
    private final Map<K, V> local = new HashMap<>();

    private MapBuilder() {
    }

    public static <K, V> MapBuilder<K, V> builder() {
        return new MapBuilder<K, V>();
    }

    public MapBuilder<K, V> put(K key, V value) {
        // HashMap accepts null keys and values, so neither is rejected here.
        local.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        return local;
    }
}
