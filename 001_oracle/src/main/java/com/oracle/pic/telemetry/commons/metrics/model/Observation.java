/*
 * Holds one immutable metric observation, made of an epoch-millisecond timestamp, a value and a
 * count, with equality and hashing over all three fields.
 */
package com.oracle.pic.telemetry.commons.metrics.model;

import java.beans.ConstructorProperties;
import java.time.Instant;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public final class Observation {
    private final long timestamp;
    private final double value;
    private final int count;

    @ConstructorProperties({"timestamp", "value", "count"})
    public Observation(long timestamp, double value, int count) {
        this.timestamp = timestamp;
        this.value = value;
        this.count = count;
    }

    @Override
    public String toString() {
        // With value 2.5 and count 3 the string ends in ": 2.5(3)"; a count of 1 or less,
        // including zero or negative, drops the parenthesised part.
        return Instant.ofEpochMilli(timestamp) + ": " + value + (count > 1 ? "(" + count + ")" : "");
    }
}
