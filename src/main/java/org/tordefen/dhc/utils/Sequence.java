/*
 * Wraps an Iterable in a chainable sequence whose map, flatMap and filter steps are lazy. Each of
 * those builds a new Sequence that overrides iterator() to wrap a fresh iterator of the sequence
 * it came from, so nothing runs until a terminal method iterates. Terminal methods such as toList,
 * count, groupBy, reduce and first walk the chain with a for-each loop, pulling elements through
 * the wrappers one at a time. reverse, takeLeft and takeRight are eager and return a Sequence over
 * a new ArrayList. Each iteration asks the base for a new iterator, so methods that iterate more
 * than once, such as all, need a source that can be iterated repeatedly.
 */
package org.tordefen.dhc.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Sequence<T> implements Iterable<T> {

    /**
     * Local single-method test used by filter, some and all; returning true keeps the element.
     */
    public interface Predicate<T> {
        boolean test(T input);
    }

    /**
     * The source each plain Sequence iterates. The lazy subclasses made by map, flatMap and filter
     * still pass a non-null value here, but they override iterator() and never read this field.
     */
    protected final Iterable<T> baseIterable;

    public Sequence(Iterable<T> iterable) {
        // Rejects null with a NullPointerException; use of(...) when the input may be null.
        baseIterable = java.util.Objects.requireNonNull(iterable);
    }

    public static <R> Sequence<R> from(Iterable<R> iterable) {
        return new Sequence<R>(iterable);
    }

    public static <R> Sequence<R> of(Iterable<R> iterable) {
        return ofNullable(iterable);
    }

    public static <R> Sequence<R> of(R[] iterable) {
        return ofNullable(iterable);
    }

    private static <R> Sequence<R> ofNullable(@Nullable Iterable<R> iterable) {
        // A null input becomes an empty list, so of(null) yields an empty sequence instead of
        // throwing.
        return from(iterable == null ? Collections.<R>emptyList() : iterable);
    }

    private static <R> Sequence<R> ofNullable(@Nullable R[] iterable) {
        // Arrays.asList wraps the array without copying, so later writes to the array show up the
        // next time the sequence is iterated.
        return from(iterable == null ? Collections.<R>emptyList() : Arrays.asList(iterable));
    }

    public <R> Sequence<R> map(final Function<T, R> mapper) {
        // The double cast only satisfies the constructor's non-null check; the overridden
        // iterator() below is what supplies the elements.
        return new Sequence<R>((Iterable<R>) (Iterable<?>) this) {
            @Override
            public Iterator<R> iterator() {
                // A fresh upstream iterator per call lets the mapped sequence be iterated more
                // than once, applying mapper again each time.
                final Iterator<T> iterator = Sequence.this.iterator();
                return new Iterator<R>() {
                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public R next() {
                        // The mapper runs once per next() call, only when an element is actually
                        // pulled.
                        return mapper.apply(iterator.next());
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException("remove is not supported");
                    }
                };
            }
        };
    }

    public <R> Sequence<R> flatMap(final Function<T, Iterable<R>> mapper) {
        return new Sequence<R>((Iterable<R>) (Iterable<?>) this) {
            @Override
            public Iterator<R> iterator() {
                // Each call starts over from the upstream sequence; FlatteningIterator skips null
                // and empty inner results.
                return new FlatteningIterator<R, T>(Sequence.this.iterator(), mapper);
            }
        };
    }

    public void each(FunctionalUtils.Consumer<T> consumer) {
        for (T t : this) {
            consumer.consume(t);
        }
    }

    /**
     * Buckets elements by key in iteration order and creates each list the first time its key is
     * seen. HashMap allows a null key, so a null from keyProvider forms its own group. Example:
     * grouping [ab, c, de] by length gives {2=[ab, de], 1=[c]}.
     */
    public <K> Map<K, List<T>> groupBy(Function<T, K> keyProvider) {
        final Map<K, List<T>> groupedMap = new HashMap<K, List<T>>();
        for (T t : this) {
            K key = keyProvider.apply(t);
            List<T> value = groupedMap.get(key);
            if (value == null) {
                value = new ArrayList<>();
                groupedMap.put(key, value);
            }
            value.add(t);
        }

        return groupedMap;
    }

    public boolean some(Predicate<T> predicate) {
        // Counts every match instead of stopping at the first, so the predicate runs on all
        // elements.
        return filter(predicate).count() > 0;
    }

    public boolean all(Predicate<T> predicate) {
        // Iterates the sequence twice, once filtered and once in full. An empty sequence gives 0
        // == 0 and so returns true. Example: [1, 2, 3] with x > 0 gives 3 == 3.
        return filter(predicate).count() == count();
    }


    public List<T> toList() {
        List<T> arrayList = new ArrayList<>();
        for (T t : this) {
            arrayList.add(t);
        }
        return arrayList;
    }

    public Set<T> toSet() {
        Set<T> set = new HashSet<>();
        for (T t : this) {
            // Elements equal by equals collapse into one, and HashSet keeps no element order.
            set.add(t);
        }
        return set;
    }

    /**
     * Walks the whole chain, so lazy steps such as map run their functions during counting.
     */
    public int count() {
        int count = 0;
        for (T aT : this) {
            count++;
        }

        return count;
    }

    public Maybe<T> first() {
        // Takes a fresh iterator and pulls at most one element, so on a filtered sequence the
        // predicate runs only until the first match.
        Iterator<T> iterator = iterator();
        if (iterator.hasNext()) {
            return Maybe.ofNullable(iterator.next());
        }
        return Maybe.empty();
    }

    public <K, V> Map<K, V> toMap(Function<T, K> key, Function<T, V> value) {
        Map<K, V> returnValue = new HashMap<>();
        for (T t : this) {
            // A later element with an equal key overwrites the earlier entry, so the last one
            // wins.
            returnValue.put(key.apply(t), value.apply(t));
        }
        return returnValue;
    }

    @Override
    public Iterator<T> iterator() {
        // Plain sequences delegate straight to the wrapped Iterable; the lazy subclasses override
        // this.
        return baseIterable.iterator();
    }

    public Sequence<T> filter(final Predicate<T> predicate) {
        // Captures the receiver so the anonymous subclass can reach the upstream iterator; inside
        // that subclass, this refers to the new sequence.
        final Sequence<T> originalIterator = this;
        return new Sequence<T>(this) {
            @Override
            public Iterator<T> iterator() {

                // A new FilteringIterator per call keeps separate iterations independent.
                return new FilteringIterator<T>(predicate, originalIterator.iterator());
            }
        };
    }

    // Keeps only the non-null elements.
    public Sequence<T> filterNulls() {
        return filter(new Predicate<T>() {
            @Override
            public boolean test(T t) {
                return t != null;
            }
        });
    }

    // Keeps only the null elements.
    public Sequence<T> filterNonNulls() {
        return filter(new Predicate<T>() {
            @Override
            public boolean test(T t) {
                return t == null;
            }
        });
    }

    public <R> Sequence<R> filterType(final Class<R> expectedType) {
        return filter(new Predicate<T>() {
            @Override
            public boolean test(T value) {
                // Matches the runtime class exactly, so subclasses are left out: with expectedType
                // Number, an Integer element does not pass. Null elements never pass.
                return value != null && value.getClass() == expectedType;
            }
        }).map(new Function<T, R>() {
            @Override
            public R apply(T input) {
                // The preceding filter means each input here is exactly of expectedType.
                return (R) input;
            }
        });
    }

    /**
     * Left fold starting from seed; an empty sequence returns seed unchanged. Example: with
     * addition and seed 0, [1, 2, 3] gives ((0+1)+2)+3 = 6.
     */
    public <R> R reduce(BiFunction<R, T, R> reducer, R seed) {
        R nextSeed = seed;
        for (T t : this) {
            nextSeed = reducer.apply(nextSeed, t);
        }
        return nextSeed;
    }

    public Sequence<T> reverse() {
        ArrayList<T> reversed = new ArrayList<>();
        for (T element : this) {
            // Inserting each element at index 0 builds the reversed order in one pass: [a, b, c]
            // becomes [c, b, a].
            reversed.add(0, element);
        }
        return ofNullable(reversed);
    }

    /**
     * Eager: copies at most maxIndex elements into a new list but still visits every source
     * element, since each offers no way to stop early. Example: maxIndex 2 over [a, b, c] keeps
     * [a, b], and 0 gives an empty sequence.
     */
    public Sequence<T> takeLeft(final int maxIndex) {
        boolean isNegative = maxIndex < 0;
        if (isNegative) {
            throw new IllegalArgumentException("Expected positive integer");
        }
        final ArrayList<T> newIterable = new ArrayList<T>();
        each(new FunctionalUtils.Consumer<T>() {
            @Override
            public void consume(T element) {
                if (newIterable.size() < maxIndex) {
                    newIterable.add(element);
                }
            }
        });
        return ofNullable(newIterable);
    }

    public Sequence<T> takeRight(final int maxIndex) {
        boolean isNegative = maxIndex < 0;
        if (isNegative) {
            throw new IllegalArgumentException("Expected positive integer");
        }
        // Works on a reversed copy, so it also reads the whole source before returning.
        return reverse().takeLeft(maxIndex);
    }

    /**
     * Look-ahead iterator: hasNext pulls source elements until one passes the filter and holds it
     * in nextValue until next() hands it out.
     */
    protected static class FilteringIterator<T> implements Iterator<T> {
        final Predicate<T> filter;
        final Iterator<T> baseIterator;
        T nextValue;
        /**
         * Tracks whether nextValue holds a pending element; a separate flag is needed because an
         * accepted element may itself be null.
         */
        boolean hasNextValue = false;

        public FilteringIterator(Predicate<T> filter, Iterator<T> baseIterator) {
            this.filter = filter;
            this.baseIterator = baseIterator;
        }


        protected void ensureNextValue() {
            // While an element is buffered, repeated hasNext calls neither advance the source nor
            // retest the filter.
            if (!hasNextValue) {
                while (true) {
                    if (!baseIterator.hasNext()) {
                        break;
                    }

                    T next = baseIterator.next();
                    if (filter.test(next)) {
                        this.nextValue = next;
                        this.hasNextValue = true;
                        return;
                    }
                }
            }
        }

        @Override
        public boolean hasNext() {
            ensureNextValue();
            return hasNextValue;
        }

        @Override
        public T next() {
            ensureNextValue();
            if (!hasNextValue) {
                throw new IllegalStateException("Iterator is over");
            }
            T valueToReturn = nextValue;
            // Clearing the buffer makes the next call fetch a new element and drops the reference
            // to the returned one.
            nextValue = null;
            hasNextValue = false;
            return valueToReturn;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Concatenates the inner iterables that flatFunction produces for each source element, in
     * source order.
     */
    protected static class FlatteningIterator<R, T> implements Iterator<R> {
        final Iterator<T> sourceIterable;
        final Function<T, Iterable<R>> flatFunction;

        /**
         * Null until the first non-null inner iterable is obtained. Once the source runs out, it
         * stays on the last inner iterator, which is exhausted.
         */
        Iterator<R> currentIterator;

        public FlatteningIterator(Iterator<T> sourceIterator, Function<T, Iterable<R>> flatFunction) {
            this.sourceIterable = sourceIterator;
            this.flatFunction = flatFunction;
        }

        // Advances to the next non-empty inner iterator, skipping null results.
        private void trySetupNextIterator() {
            // An inner iterator with elements left is kept, so the source advances only once that
            // iterator runs dry.
            if (currentIterator == null || !currentIterator.hasNext()) {
                while (sourceIterable.hasNext()) {
                    Iterable<R> result = flatFunction.apply(sourceIterable.next());
                    if (result == null) {
                        continue;
                    }
                    currentIterator = result.iterator();
                    if (currentIterator.hasNext()) {
                        return;
                    }
                }
            }
        }

        @Override
        public boolean hasNext() {
            trySetupNextIterator();
            // Both checks are needed, because currentIterator is null when the source never
            // yielded a non-null inner iterable.
            return currentIterator != null && currentIterator.hasNext();
        }

        @Override
        public R next() {
            trySetupNextIterator();
            // Null only when no inner iterable was ever obtained; otherwise the exhausted inner
            // iterator's own next() decides what is thrown.
            if (currentIterator == null) {
                throw new IllegalStateException();
            }
            return currentIterator.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
