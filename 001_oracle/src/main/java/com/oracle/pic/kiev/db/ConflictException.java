/*
 * Signals an update whose expected row version did not match, naming the actual version when the
 * caller knows it.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.util.function.Supplier;

public class ConflictException extends SqlSessionException {
    public ConflictException(String message) {
        super(message);
    }

    ConflictException(long expectedVersion, long actualVersion) {
        super(String.format("Could not perform update operation. Expected version was %d but actual version was %d.", expectedVersion, actualVersion));
    }

    ConflictException(long expectedVersion) {
        super(String.format("Could not perform update operation. Expected version %d differed from actual version.",
                expectedVersion));
    }

    /**
     * Gives a lazy factory, for example for Optional.orElseThrow.
     */
    public static Supplier<ConflictException> supply(Long expectedVersion) {
        // A null Long fails with NullPointerException on unboxing, only when the supplier runs.
        return () -> new ConflictException((long) expectedVersion);
    }
}
