/*
 * Offers null-guarded getter calls, an identity function, and small callback interfaces for
 * suppliers, actions and one- or two-argument consumers.
 */
package org.tordefen.dhc.utils;

public class FunctionalUtils {

    public static <R, T> T ifNotNull(R object, Function<R, T> getter) {
        return ifNotNull(object, getter, null);
    }

    /**
     * The getter runs only for a non-null object. For null the fallback is returned, which is null
     * in the two-argument form.
     */
    public static <R, T> T ifNotNull(R object, Function<R, T> getter, T fallback) {
        return object == null ? fallback : getter.apply(object);
    }

    public interface Supplier<T> {
        T get();
    }

    public interface Executor {
        void apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> Function<T, T> identity() {
        return new Function<T, T>() {
            @Override
            public T apply(T input) {
                return input;
            }
        };
    }

    public interface BiConsumer<R, T> {
        void consume(R a, T b);
    }

    public interface Consumer<T> {

        void consume(T data);
    }
}
