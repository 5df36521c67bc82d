/*
 * Static helpers that turn nullable values into Optionals or exceptions, and that build exception
 * suppliers by reflection from a class and its constructor arguments. The class cannot be
 * instantiated.
 */
package com.oracle.pic.commons.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;
import java.util.function.Supplier;

public final class OptionalUtils {

    public static Optional<String> ofNullOrEmptyString(String s) {
        return s != null && !s.isEmpty() ? Optional.of(s) : Optional.empty();
    }

    public static <T, E extends Exception> T notNullOfOrThrow(T t, Supplier<E> eSupplier) throws E {
        // The supplier is called only when t is null, so no exception object is built when a value
        // is present.
        if (t == null) {
            throw eSupplier.get();
        }
        return t;
    }

    public static <T extends Throwable, A> Supplier<T> supply(Class<T> throwable, A arg) {
        return () -> {
            try {
                // getConstructor needs a public constructor whose parameter types exactly equal
                // the arguments' runtime classes. A String argument finds a (String) constructor
                // but not an (Object) one. arg must be non-null, and the lookup runs only when the
                // supplier is called.
                Constructor<T> constructor = throwable.getConstructor(arg.getClass());
                return constructor.newInstance(arg);
            } catch (IllegalAccessException | NoSuchMethodException | InstantiationException |
                     InvocationTargetException e) {
                // Any reflection failure surfaces as an unchecked exception from get(), not as the
                // requested type.
                throw new RuntimeException("Failed to create exception.", e);
            }
        };
    }

    public static <T extends Throwable, A1, A2> Supplier<T> supply(Class<T> throwable, A1 arg1, A2 arg2) {
        return () -> {
            try {
                Constructor<T> constructor = throwable.getConstructor(arg1.getClass(), arg2.getClass());
                return constructor.newInstance(arg1, arg2);
            } catch (IllegalAccessException | NoSuchMethodException | InstantiationException |
                     InvocationTargetException e) {
                throw new RuntimeException("Failed to create exception.", e);
            }
        };
    }

    private OptionalUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
