/*
 * Argument checks shared across the package. A null input throws NullPointerException with no
 * message, a false condition throws IllegalArgumentException, and null and empty strings are
 * detected together.
 */
package com.oracle.pic.commons.jwt.impl;

import javax.annotation.Nullable;

class Utils {

    static <T> T checkNotNull(T input) {
        if (input == null) {
            throw new NullPointerException();
        } else {
            return input;
        }
    }

    static boolean stringIsNullOrEmpty(@Nullable String input) {
        return input == null || input.isEmpty();
    }

    static void checkArgument(boolean input) {
        if (!input) {
            throw new IllegalArgumentException();
        }
    }
}
