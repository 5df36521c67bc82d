// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.internal.Validate: argument checks that throw with the given message.
package com.oracle.bmc.util.internal;

import java.util.Collection;

public final class Validate {
    private Validate() {
    }

    public static <T> T notNull(T object, String message, Object... values) {
        if (object == null) {
            throw new NullPointerException(String.format(message, values));
        }
        return object;
    }

    public static <T extends CharSequence> T notBlank(T chars, String message, Object... values) {
        notNull(chars, message, values);
        if (chars.toString().trim().isEmpty()) {
            throw new IllegalArgumentException(String.format(message, values));
        }
        return chars;
    }

    public static <T> T[] notEmpty(T[] array, String message, Object... values) {
        notNull(array, message, values);
        if (array.length == 0) {
            throw new IllegalArgumentException(String.format(message, values));
        }
        return array;
    }

    public static <T extends Collection<?>> T notEmpty(T collection, String message, Object... values) {
        notNull(collection, message, values);
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(String.format(message, values));
        }
        return collection;
    }

    public static <T> T[] noNullElements(T[] array, String message, Object... values) {
        notNull(array, message, values);
        for (T t : array) {
            if (t == null) {
                throw new IllegalArgumentException(String.format(message, values));
            }
        }
        return array;
    }

    public static <T extends Iterable<?>> T noNullElements(T iterable, String message, Object... values) {
        notNull(iterable, message, values);
        for (Object t : iterable) {
            if (t == null) {
                throw new IllegalArgumentException(String.format(message, values));
            }
        }
        return iterable;
    }
}
