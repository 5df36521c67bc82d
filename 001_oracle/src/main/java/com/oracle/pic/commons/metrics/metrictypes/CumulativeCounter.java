/*
 * Holds a named count that is fixed when it is built. The name must be non-null, and the value
 * never changes.
 */
package com.oracle.pic.commons.metrics.metrictypes;

import lombok.NonNull;

/**
 * A simple, immutable counter.
 */
public final class CumulativeCounter extends Measurement {
    private final long value;

    public CumulativeCounter(@NonNull final String name, final long value) {
        super(name);
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
