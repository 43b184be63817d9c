/*
 * Lists the name() of each constant in the given array, for example the result of an enum's
 * values().
 */
package org.tordefen.dhc.utils;

import java.util.List;

public class EnumUtils {

    public static <E extends Enum<E>> List<String> getEnumNames(E[] values) {
        return Sequence.of(values).map(
                new Function<E, String>() {

                    @Override
                    public String apply(E input) {
                        return input.name();
                    }

                }
        ).toList();
    }
}
