/*
 * Reads a comparator check as a sentence: does(comparator).evaluate(left) fixes the left operand,
 * and each as... method compares it with the right one. Example: with natural Integer order,
 * evaluate(5).asGreaterThan(3) computes compare(5, 3) > 0, which is true.
 */
package org.tordefen.dhc.utils;

import java.util.Comparator;

public class Comparables<T> {

    Comparator<T> comparator;
    T left;

    private Comparables(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public static <T> ComparablesBuilder<T> does(Comparator<T> comparator) {
        Comparables<T> comparables = new Comparables<T>(comparator);
        return new ComparablesBuilder<T>(comparables);
    }

    public boolean asGreaterThan(T right) {
        return comparator.compare(left, right) > 0;
    }

    public boolean asGreaterThanOrEqualTo(T right) {
        final int comparison = comparator.compare(left, right);
        return comparison >= 0;
    }

    public boolean asLowerThan(T right) {
        return comparator.compare(left, right) < 0;
    }

    public boolean asLowerThanOrEqualTo(T right) {
        final int comparison = comparator.compare(left, right);
        return comparison <= 0;
    }

    public static class ComparablesBuilder<T> {

        Comparables<T> comparables;

        public ComparablesBuilder(Comparables<T> comparables) {
            this.comparables = comparables;
        }

        /**
         * Stores left on the one shared instance and returns that instance, so a later evaluate on
         * the same builder replaces the left operand seen by earlier results.
         */
        public Comparables<T> evaluate(T left) {
            comparables.left = left;
            return comparables;
        }
    }
}
