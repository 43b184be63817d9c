/*
 * Checks that Sequence operations chained after a filter see only the filtered elements, and how
 * map, flatMap, reverse and takeRight order their output. It also checks that a null array gives
 * an empty sequence and that HeaderUtils finds a header whatever the case of its name.
 */
package org.tordefen.dhc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.tordefen.dhc.Fixtures.header;
import static org.tordefen.dhc.Fixtures.headers;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.net.http.HeaderUtils;

class SequenceTest {

    /**
     * Java's remainder keeps the sign of the dividend, so this is false for negative odd numbers;
     * the test data holds only 1 to 5.
     */
    private static final Sequence.Predicate<Integer> ODD = new Sequence.Predicate<Integer>() {
        @Override
        public boolean test(Integer input) {
            return input % 2 == 1;
        }
    };

    @Test
    void mapFlatMapAndReverseFollowAPrecedingFilter() {
        // Each assertion below starts again from odd, so these checks also rely on a filtered
        // Sequence being readable more than once.
        Sequence<Integer> odd = Sequence.of(Arrays.asList(1, 2, 3, 4, 5)).filter(ODD);

        assertEquals(Arrays.asList("1!", "3!", "5!"), odd.map(new Function<Integer, String>() {
            @Override
            public String apply(Integer input) {
                return input.toString();
            }
        }).map(new Function<String, String>() {
            @Override
            public String apply(String input) {
                return input + "!";
            }
        }).toList());
        assertEquals(Arrays.asList(1, 1, 3, 3, 5, 5), odd.flatMap(new Function<Integer, Iterable<Integer>>() {
            @Override
            public Iterable<Integer> apply(Integer input) {
                return Arrays.asList(input, input);
            }
        }).toList());
        assertEquals(Arrays.asList(5, 3, 1), odd.reverse().toList());
        // takeRight(2) of 1, 3, 5 yields 5 then 3, the last element first, not in their original
        // order.
        assertEquals(Arrays.asList(5, 3), odd.takeRight(2).toList());
        assertEquals(0, Sequence.of((Integer[]) null).toList().size());
    }

    @Test
    void headerValueIsTheOneOfTheNameAsked() {
        // The header is stored as X-Count but asked for as x-count, and Accept is passed over, so
        // the value found is 2.
        assertEquals("2", HeaderUtils.get(HeaderUtils.toMessageHeaderTo(headers(header("Accept", "a"), header("X-Count", "2"))), "x-count").get());
    }
}
