/*
 * Checks that CollectionUtils.diff sorts the elements of two lists into left-only, right-only and
 * shared sets, either by natural equality or through a supplied EqualityFunction. It also checks
 * that hasNoDiff is false when a side has elements of its own and true for two empty lists.
 */
package org.tordefen.dhc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CollectionUtilsTest {

    @Test
    void diffSplitsElementsBySide() {
        // With a, b, c on the left and b, c, d on the right, a is left-only, d is right-only, and
        // b and c are shared.
        CollectionUtils.CollectionDiff<String> diff = CollectionUtils.diff(Arrays.asList("a", "b", "c"), Arrays.asList("b", "c", "d"));

        assertEquals(Set.of("a"), diff.onlyInLeft);
        assertEquals(Set.of("d"), diff.onlyInRight);
        assertEquals(Set.of("b", "c"), diff.inBoth);
        assertFalse(diff.hasNoDiff());
        assertTrue(CollectionUtils.diff(Collections.<String>emptyList(), Collections.<String>emptyList()).hasNoDiff());
    }

    @Test
    void diffMatchesThroughTheEqualityFunction() {
        CollectionUtils.CollectionDiff<String> diff = CollectionUtils.diff(Arrays.asList("A", "b"), Arrays.asList("a", "B"),
                new CollectionUtils.EqualityFunction<String>() {
                    @Override
                    public boolean equals(String left, String right) {
                        return left.equalsIgnoreCase(right);
                    }
                });

        // Case-insensitive matching pairs A with a and b with B, so neither side keeps anything of
        // its own, and inBoth holds the left side's spellings, A and b.
        assertTrue(diff.hasNoDiff());
        assertEquals(Set.of("A", "b"), diff.inBoth);
    }
}
