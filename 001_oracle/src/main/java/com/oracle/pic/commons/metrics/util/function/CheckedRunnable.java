package com.oracle.pic.commons.metrics.util.function;

/**
 * This is an interface similar to {@link Runnable} which allows a checked exception to be thrown.
 *
 * @param <TEx> the type of exception to throw
 */
@FunctionalInterface
public interface CheckedRunnable<TEx extends Throwable> {
    /**
     * Lets a lambda throw TEx without wrapping it unchecked.
     */
    void run() throws TEx;
}
