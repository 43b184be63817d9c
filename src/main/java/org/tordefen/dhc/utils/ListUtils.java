package org.tordefen.dhc.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtils {

    /**
     * A mutable list holding size copies of value.
     */
    public static <T> List<T> filledList(int size, T value) {
        return new ArrayList<T>(Collections.nCopies(size, value));
    }
}
