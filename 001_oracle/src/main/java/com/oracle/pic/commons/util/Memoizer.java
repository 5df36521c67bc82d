package com.oracle.pic.commons.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * A thread-safe way to initialize a value.
 * <p>
 * Instances are thread-safe and can be stored as static parts of Java libraries.
 *
 * @param <T> The type of the object
 */
public class Memoizer<T> {
    /**
     * A single fixed key means the map holds at most one entry, which is the memoized value.
     */
    private static final String KEY = "KEY";
    private final ConcurrentHashMap<String, T> cache;

    public Memoizer() {
        this(new ConcurrentHashMap<String, T>(1));
    }

    /**
     * Creates a memoizer with the value already initialized
     *
     * @param value The value to initialize the memoizer with
     * @param <T> The type of the value
     * @return The new memoizer
     */
    public static <T> Memoizer<T> withValue(T value) {
        ConcurrentHashMap<String, T> cache = new ConcurrentHashMap<>(1);
        // ConcurrentHashMap rejects null, so withValue(null) throws NullPointerException here
        // instead of building an uninitialized memoizer.
        cache.put(KEY, value);

        return new Memoizer<>(cache);
    }

    Memoizer(ConcurrentHashMap<String, T> cache) {
        this.cache = cache;
    }

    /**
     * Returns the value, if previously initialized via a call to #memoize(), or null otherwise;
     *
     * @return The value if it was initialized
     */
    public T get() {
        return cache.get(KEY);
    }

    /**
     * Returns "the value" (the meaning of which, in particular around which objects will be the same,
     * is subject to the Java reference programming model). If a value has not yet been returned,
     * the provided supplier will be used to compute the value, and then that value will be remembered and returned
     * for the lifetime of this instance.
     *
     * @param initializer The initializer which the memoizer will call to get the value if the value has not previously
     *                    been initialized
     * @return The memoized value
     */
    public T memoize(Supplier<T> initializer) {
        // computeIfAbsent runs the initializer at most once per key even under concurrent calls,
        // and other callers block until it finishes. If the initializer returns null nothing is
        // stored, so a later call runs it again.
        return cache.computeIfAbsent(KEY, key -> initializer.get());
    }
}
