/*
 * Collects values into a HashSet through chained add and addAll calls. build returns that same
 * internal set, not a copy, so adds made after build change the set already handed out.
 */
package org.tordefen.dhc.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SetBuilder<T> {
    private final Set<T> local = new HashSet<>();

    private SetBuilder() {
    }

    public static <T> SetBuilder<T> builder() {
        return new SetBuilder<T>();
    }

    public SetBuilder<T> add(T value) {
        local.add(value);
        return this;
    }

    public SetBuilder<T> addAll(Collection<? extends T> list) {
        local.addAll(list);
        return this;
    }

    public Set<T> build() {
        return local;
    }
}
