/*
 * Adapts between functions and consumers, and supplies identity both as a function object and as a
 * plain method.
 */
package org.tordefen.dhc.utils;

public class Functions {

    public static <T> Function<T, T> identity() {
        return new Function<T, T>() {
            @Override
            public T apply(T input) {
                return input;
            }
        };
    }

    public static <T> T identity(T t) {
        return t;
    }

    /**
     * Runs the function and drops its result.
     */
    public static <F, R> FunctionalUtils.Consumer<F> asConsumer(@NotNull final Function<F,R> function) {
        return new FunctionalUtils.Consumer<F>() {
            @Override
            public void consume(F f) {
                function.apply(f);
            }
        };
    }


    /**
     * Runs the consumer, then returns the same fixed value on every call; the one-argument
     * overload returns null.
     */
    public static <F, R> Function<F,R> asFunction(@NotNull final FunctionalUtils.Consumer<F> consumer, @Nullable final R returnValue) {
        return new Function<F, R>() {
            @Override
            public R apply(F input) {
                consumer.consume(input);
                return returnValue;
            }
        };
    }

    public static <F, R> Function<F,R> asFunction(@NotNull final FunctionalUtils.Consumer<F> consumer) {
        return asFunction(consumer, null);
    }
}
