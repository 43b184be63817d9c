/*
 * Compares two collections, and collects patch operations, under a pluggable equality rule that
 * defaults to equals(). A diff copies each input into a list whose membership test uses that rule.
 * It then puts each element into one of three sets: only in the original, only in the modified, or
 * in both. The patch configuration keeps three such lists and refuses an element that is already
 * present under the rule.
 */
package org.tordefen.dhc.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtils {

    /**
     * Default rule, which delegates to Objects.equals; the two-argument diff overloads and the
     * no-argument patch configuration use it.
     */
    private static <T> EqualityFunction<T> objectEquals() {
        return new EqualityFunction<T>() {
            @Override
            public boolean equals(T a, T b) {
                return Objects.equals(a, b);
            }
        };
    }

    public static class CollectionDiff<T> {
        public final Set<T> onlyInLeft = new HashSet<T>();
        public final Set<T> onlyInRight = new HashSet<T>();
        public final Set<T> inBoth = new HashSet<T>();

        /**
         * Both inputs are copied into lists that test membership with equalityFunction. The result
         * sets are HashSets, so duplicates there are merged by the elements' own equals and
         * hashCode, not by the rule.
         */
        private CollectionDiff(Collection<T> original, Collection<T> modified, final EqualityFunction<T> equalityFunction) {
            final SpecialEqualsList<T> failSafeLeft = Objects.firstNonNull(new SpecialEqualsList<T>(original, equalityFunction), new SpecialEqualsList<T>(equalityFunction));
            final SpecialEqualsList<T> failSafeRight = Objects.firstNonNull(new SpecialEqualsList<T>(modified, equalityFunction), new SpecialEqualsList<T>(equalityFunction));

            // Each original element goes to inBoth or onlyInLeft, and inBoth keeps the original's
            // instance. Example: original [a, b] and modified [b, c] give inBoth {b} and
            // onlyInLeft {a}.
            for (T left : failSafeLeft) {
                if (failSafeRight.contains(left)) {
                    inBoth.add(left);
                } else {
                    onlyInLeft.add(left);
                }
            }

            // A second pass over the modified side: elements with no match in the original become
            // onlyInRight, which is {c} for the example above.
            onlyInRight.addAll(Sequence.of(failSafeRight)
                    .filter(new Sequence.Predicate<T>() {
                        @Override
                        public boolean test(T right) {
                            return !failSafeLeft.contains(right);
                        }
                    })
                    .toList());
        }

        /**
         * Ignores inBoth, so elements shared by both sides never count as a difference.
         */
        public boolean hasNoDiff() {
            return onlyInLeft.isEmpty() && onlyInRight.isEmpty();
        }
    }

    public static <T> CollectionDiff<T> diff(Collection<T> original, Collection<T> modified) {
        return new CollectionDiff<T>(original, modified, CollectionUtils.<T>objectEquals());
    }
    public static <T> CollectionDiff<T> diff(List<T> original, List<T> modified) {
        return new CollectionDiff<T>(original, modified, CollectionUtils.<T>objectEquals());
    }

    public static <T> CollectionDiff<T> diff(Collection<T> original, Collection<T> modified, EqualityFunction<T> equalityFunction) {
        return new CollectionDiff<T>(original, modified, equalityFunction);
    }

    public static <T> CollectionDiff<T> diff(List<T> original, List<T> modified, EqualityFunction<T> equalityFunction) {
        return new CollectionDiff<T>(original, modified, equalityFunction);
    }

    public interface EqualityFunction<T> extends Serializable {
        public boolean equals(T left, T right);
    }

    /**
     * Collects elements to add, to remove and to update, with all three lists sharing one equality
     * rule.
     */
    public static class CollectionPatchConfiguration<T> {
        public final SpecialEqualsList<T> toBeAdded;
        public final SpecialEqualsList<T> toBeRemoved;
        public final SpecialEqualsList<T> toBeUpdated;

        public CollectionPatchConfiguration() {
            this(CollectionUtils.<T>objectEquals());
        }

        public CollectionPatchConfiguration(EqualityFunction<T> equalityFunction) {
            toBeAdded = new SpecialEqualsList<T>(equalityFunction);
            toBeRemoved = new SpecialEqualsList<T>(equalityFunction);
            toBeUpdated = new SpecialEqualsList<T>(equalityFunction);
        }

        public boolean addInToBeAdded(T newElement) {
            return addIfNotPresent(toBeAdded, newElement);
        }

        public boolean addInToBeRemoved(T newElement) {
            return addIfNotPresent(toBeRemoved, newElement);
        }

        public boolean addInToBeUpdated(T newElement) {
            return addIfNotPresent(toBeUpdated, newElement);
        }

        /**
         * Adds the element only when no element equal under the rule is already there, and returns
         * false for a duplicate. Example: with an id-based rule, adding a second element with an
         * existing id returns false and leaves the list unchanged.
         */
        private boolean addIfNotPresent(SpecialEqualsList<T> list, T newElement) {
            return !list.contains(newElement) && list.add(newElement);
        }
    }

    // List whose lookups (contains, indexOf) use the given equality function instead of equals().
    @SuppressWarnings("unchecked")
    private static class SpecialEqualsList<T> extends ArrayList<T> {
        /**
         * Set by both package-level constructors; the private no-argument constructor leaves it
         * null and is only reached through the rule-taking one.
         */
        EqualityFunction<T> equalityFunction;

        SpecialEqualsList(Collection<? extends T> c, EqualityFunction<T> equalityFunction) {
            super(c);
            this.equalityFunction = equalityFunction;
        }

        SpecialEqualsList(EqualityFunction<T> equalityFunction) {
            this();
            this.equalityFunction = equalityFunction;
        }

        private SpecialEqualsList() {
            super();
        }

        @Override
        public int indexOf(Object o) {
            // A null argument is found by identity without consulting the rule, so the rule never
            // gets a null first argument. A stored null element can still reach it as the second
            // argument.
            if (o == null) {
                for (int i = 0; i < size(); i++)
                    if (get(i) == null)
                        return i;
            } else {
                for (int i = 0; i < size(); i++)
                    if (equalityFunction.equals((T) o, get(i)))
                        return i;
            }
            return -1;
        }
    }
}
