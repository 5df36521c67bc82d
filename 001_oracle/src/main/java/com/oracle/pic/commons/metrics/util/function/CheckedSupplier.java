package com.oracle.pic.commons.metrics.util.function;

/**
 * This is an interface similar to {@link java.util.function.Supplier} which allows a checked exception to be thrown.
 *
 * @param <TRet> the return value of the supplier
 * @param <TEx>  the type of exception to throw
 */
@FunctionalInterface
public interface CheckedSupplier<TRet, TEx extends Throwable> {
    /**
     * Lets a lambda return a value and throw TEx unwrapped.
     */
    TRet get() throws TEx;
}
