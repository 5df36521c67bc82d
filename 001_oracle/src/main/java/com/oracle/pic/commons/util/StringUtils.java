package com.oracle.pic.commons.util;

import java.util.Locale;

/**
 * Static string utilities
 */
public final class StringUtils {
    private StringUtils() { }

    /**
     * Performs locale-neutral case insensitive comparison of two strings, allowing null values
     * @param a Any string
     * @param b Any string
     * @return True if the strings compare equal, otherwise false
     */
    public static boolean asciiEqualsIgnoreCase(String a, String b) {
        if (a == null || b == null) {
            // Two nulls compare equal; one null against a string does not.
            return a == null && b == null;
        } else {
            // A fixed locale keeps the result the same regardless of the default locale.
            return a.toLowerCase(Locale.US).equals(b.toLowerCase(Locale.US));
        }
    }
}
