package org.tordefen.dhc.utils;

/**
 * Mutable box for a value that anonymous classes fill in.
 */
public class Holder<T> {

    public T value;

    private Holder(T value) {
        this.value = value;
    }

    public static <T> Holder<T> empty() {
        return new Holder<T>(null);
    }

    public static <T> Holder<T> of(T value) {
        return new Holder<T>(value);
    }

    public boolean hasValue() {
        return value != null;
    }
}
