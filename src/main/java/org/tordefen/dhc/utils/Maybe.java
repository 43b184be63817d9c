/*
 * Holds an optional value, where null means absent. of requires a value, while ofNullable and
 * empty can give an absent one, and ofThrowable turns a thrown Exception into an absent result.
 * map and flatMap return an empty Maybe for an absent input or a null step, and filter returns an
 * absent Maybe as it is.
 */
package org.tordefen.dhc.utils;

public class Maybe<T> {

    final T value;

    protected Maybe(T value) {
        this.value = value;
    }

    public static <R> Maybe<R> empty() {
        return new Maybe<R>(null);
    }

    public static <R> Maybe<R> ofNullable(R r) {
        if (r == null) {
            return empty();
        }
        return new Maybe<R>(r);
    }

    public static <T,R> Maybe<R> ofThrowable(Function<T, R> f, T input) {
        try {
            // A null result still acts as absent, since every check here tests the value for null.
            // Only Exception subclasses are caught, not Errors.
            return new Maybe<R>(f.apply(input));
        }
        catch(Exception e) {
            return empty();
        }
    }

    public static <T,U,R> Maybe<R> ofThrowable(BiFunction<T,U, R> f, T input1, U input2) {
        try {
            return new Maybe<R>(f.apply(input1, input2));
        }
        catch(Exception e) {
            return empty();
        }
    }

    public static <R> Maybe<R> of(R r) {
        return new Maybe<R>(Objects.requireNonNull(r));
    }

    public <R> Maybe<R> map(Function<T, R> mapper) {
        if (value == null) {
            return empty();
        }
        // A mapper that returns null yields an empty Maybe rather than one holding null.
        final  R apply = mapper.apply(value);
        if (apply == null) {
            return empty();
        }
        return new Maybe<R>(apply);
    }

    public <R> Maybe<R> flatMap(Function<T, Maybe<R>> mapper) {
        if (value == null) {
            return empty();
        }
        final  Maybe<R> apply = mapper.apply(value);
        if (apply == null) {
            return empty();
        }
        return apply ;
    }

    /**
     * Declared to throw NullPointerException when absent, by way of Objects.requireNonNull,
     * whereas value() returns null.
     */
    public T get() throws NullPointerException {
        return Objects.requireNonNull(value);
    }

    public T value() {
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean isAbsent() {
        return value == null;
    }

    public T orElse(T t) {
        if (value == null) {
            return t;
        }
        return value;
    }

    public Maybe<T> filter(Predicate<T> predicate) {
        Objects.requireNonNull(predicate);
        // An absent Maybe returns itself without calling the predicate; a present one survives
        // only if the predicate accepts it.
        if (isAbsent() || predicate.test(value)) {
            return this;
        } else {
            return empty();
        }
    }

    public void ifPresent(FunctionalUtils.Consumer<? super T> consumer) {
        if (value != null) {
            consumer.consume(value);
        }
    }

    @Override
    public String toString() {
        return value == null ? "Nothing" : "Just " + value;
    }

    public static interface Predicate<T> {
        boolean test(T value);
    }
}
