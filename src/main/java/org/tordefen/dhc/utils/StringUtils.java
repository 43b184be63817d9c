/*
 * Static string helpers for blank checks, case-insensitive search, UTF-8 size counting,
 * truncation, padding, a sequential %s formatter and a joiner. The joiner methods wrap the parts
 * in AsStringIterator, and Joiner converts each part to a string only as joinWith pulls it.
 */
package org.tordefen.dhc.utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class StringUtils {
    private static final String FORMAT_PLACEHOLDER = "%s";

    public static boolean isBlank(String s) {
        // trim removes leading and trailing characters up to U+0020, so whitespace-only strings
        // count as blank.
        return s == null || s.trim().isEmpty();
    }

    public static boolean containsIgnoringCase(String container, String contained) {
        // A null container returns false even when contained is blank; otherwise a blank contained
        // always matches.
        if (container == null) {
            return false;
        }

        if (isBlank(contained)) {
            return true;
        }

        return container.toLowerCase().contains(contained.toLowerCase());
    }

    public static int getUTF8StringByteCount(@NotNull String str) {
        int n = str.length();
        int byteCount = 0;
        int i = 0;
        while (i < n) {
            // Steps by code point, so a surrogate pair is read as one character and advances i by
            // 2. Example: "aé" gives 1 + 2 = 3 bytes, and a code point above U+FFFF adds 4.
            int ch = str.codePointAt(i);
            i += Character.charCount(ch);
            if (ch < 128) {
                byteCount++;

            } else if(ch < 2048) {
                byteCount+=2;
            } else if(ch < 65536) {
                byteCount+=3;
            } else if(ch < 2097152) {
                byteCount+=4;
            } else if(ch < 67108864) {
                byteCount+=5;
            }
        }
        return byteCount;
    }

    public static String truncate(String description, int maxLength) {
        // Blank input, including whitespace-only text, becomes an empty string; lengths are
        // counted in chars, not code points.
        if (isBlank(description)) {
            return "";
        }

        if (description.length() > maxLength) {
            // The result is maxLength characters long: maxLength - 4 original characters plus
            // "\n...". Example: maxLength = 10 keeps 6 characters. For maxLength < 4, substring
            // throws.
            return description.substring(0, maxLength - 4).concat("\n...");
        }
        return description;
    }

    public static String firstUpper(String s) {
        if (s == null || isBlank(s)) {
            return s;
        }
        // Upper-cases only the first char and keeps the rest: "abc" becomes "Abc". Blank strings
        // come back unchanged.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static boolean oneNotBlank(String... values) {
        for(String value : values) {
            if(!isBlank(value)) {
                return true;
            }
        }

        return false;
    }

    public static String firstNotBlank(String... strings) {
        for (String s : strings) {
            if (!isBlank(s)) {
                // The returned value is trimmed. Null comes back when every value is blank or none
                // are given.
                return s.trim();
            }
        }

        return null;
    }

    public static String firstNotNull(String...strings) {
        for (String string : strings) {
            if (string != null) {
                return string;
            }
        }

        // Reached when all inputs are null or the array is empty; unlike firstNotBlank, the result
        // is not trimmed.
        throw new IllegalArgumentException("One input at least should be non-null");
    }

    private static <T> Function<T, String> toStringFunction() {
        return new Function<T, String>() {
            @Override
            public String apply(T input) {
                // Nulls stay null, and StringBuilder.append then writes them as "null" in
                // joinWith.
                if (input == null) {
                    return null;
                }

                return input instanceof String ? ((String) input) : input.toString();
            }
        };
    }

    public static <T> Joiner joiner(List<T> parts) {
        // The iterator is taken now but read only when joinWith runs.
        return new Joiner(new AsStringIterator<T>(parts.iterator(), StringUtils.<T>toStringFunction()));
    }

    @SafeVarargs
    public static <T> Joiner joiner(T... parts) {
        return new Joiner(new AsStringIterator<T>(Arrays.asList(parts).iterator(), StringUtils.<T>toStringFunction()));
    }

    public static <T> Joiner joiner(Iterable<T> parts, Function<T, String> toString) {
        return new StringUtils.Joiner(
                new AsStringIterator<T>(parts.iterator(), toString)
        );
    }

    public static String padLeft(String value, int length, char c) {
        if (value == null) {
            value = "";
        }
        if (value.length() >= length) {
            return value;
        }

        // Example: padLeft("7", 3, '0') fills a char array of length 2 and gives "007". Values
        // already at or beyond length are returned without truncation.
        char[] tab = new char[length - value.length()];
        Arrays.fill(tab, c);
        return new String(tab) + value;
    }

    public static String format(String source, String... replacements) {
        Objects.requireNonNull(replacements);

        String result = source;
        for (String replacement : replacements) {
            // The search restarts at the start of result each time, so a replacement that itself
            // contains %s is matched by the following replacement or fails the final check.
            // Example: format("%s-%s", "a", "b") gives "a-b".
            int indexOfPlaceholder = result.indexOf(FORMAT_PLACEHOLDER);
            if (indexOfPlaceholder == -1) {
                // Reached when there are more replacements than placeholders.
                throw new IllegalArgumentException("Missing placeholder");
            }

            result = result.substring(0, indexOfPlaceholder) + replacement +
                    result.substring(indexOfPlaceholder + FORMAT_PLACEHOLDER.length());
        }

        // Reached when there are fewer replacements than placeholders.
        if (result.contains(FORMAT_PLACEHOLDER)) {
            throw new IllegalArgumentException("At least one placeholder had no value, current state is " + result);
        }

        return result;
    }

    public static class Joiner {
        /**
         * Joiner holds one iterator that joinWith consumes, so a second call on the same Joiner
         * returns an empty string.
         */
        private final Iterator<String> iterator;

        private Joiner(List<String> parts) {
            this(parts.iterator());
        }

        private Joiner(Iterator<String> iterator) {
            this.iterator = iterator;
        }

        public String joinWith(String joiner) {
            StringBuilder joined = new StringBuilder();
            while (iterator.hasNext()) {
                joined.append(iterator.next());
                // The separator goes only between elements, never after the last: parts [a, b, c]
                // with ", " give "a, b, c".
                if (iterator.hasNext()) {
                    joined.append(joiner);
                }
            }

            return joined.toString();
        }
    }

    /**
     * Adapts any iterator to strings, applying toString as each element is pulled.
     */
    private static class AsStringIterator<T> implements Iterator<String> {
        private Iterator<T> wrappedIterator;
        private Function<T, String> toString;

        AsStringIterator(Iterator<T> wrappedIterator, Function<T, String> toString) {
            this.wrappedIterator = wrappedIterator;
            this.toString = toString;
        }

        @Override
        public boolean hasNext() {
            return wrappedIterator.hasNext();
        }

        @Override
        public String next() {
            return toString.apply(wrappedIterator.next());
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }
    }
}
