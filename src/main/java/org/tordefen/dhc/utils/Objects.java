/*
 * Null-tolerant helpers: equals and firstNonNull accept null on either side, requireNonNull fails
 * at once on null, and isNullOrEmpty treats a null or zero-size input as empty.
 */
package org.tordefen.dhc.utils;

import java.util.Collection;

import org.tordefen.dhc.platform.blob.Blob;

/**
 * Null-safe helpers for objects, collections and blobs.
 */
public class Objects {

    public static boolean equals(Object a, Object b) {
        // The reference check comes first, so two nulls are equal. A null a with a non-null b
        // gives false without calling equals.
        return a == b || (a != null && a.equals(b));
    }

    public static <T> T firstNonNull(T first, T second) {
        return first != null ? first : second;
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Blob blob) {
        return blob == null || blob.size() == 0;
    }
}
