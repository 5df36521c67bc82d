/*
 * Holds one value behind synchronized set and get; get returns the constructor's default until set
 * is first called, and each set replaces the value and records the caller's stack trace.
 */
package com.oracle.pic.commons.metrics;

import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple synchronized container for a value.
 */
public class Singleton<T> {
    private static final Logger log = LoggerFactory.getLogger(Singleton.class);
    private final T defaultValue;
    private Optional<T> value = Optional.empty();
    private StackTraceElement[] setFrom = null;

    public Singleton(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public synchronized void set(T value) {
        if (this.value.isPresent()) {
            // Compares by reference, so an equal but distinct object still logs the warning; the
            // value is replaced either way.
            if (this.value.get() != value)
                log.warn("Singleton already set called from {}", Arrays.toString(setFrom));
        }

        this.value = Optional.of(value);
        setFrom = Thread.currentThread().getStackTrace();
    }

    public synchronized T get() {
        return value.orElse(defaultValue);
    }
}
