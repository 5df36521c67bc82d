/*
 * Supplies independent counters: each get() yields a Metrics at zero whose record() ignores both
 * value and timestamp and only increments, so measure() returns the number of record calls as a
 * double.
 */
package com.oracle.pic.commons.metrics.stats;

import java.util.function.Supplier;

/**
 * Counts the number of invocation of {@link Measurable#record(double, long)}.
 */
public class Count implements Supplier<Measurable> {

    /**
     * Creates a new instance of Count.
     */
    public Count() {
    }

    @Override
    public Measurable get() {
        return new Metrics(0);
    }

    static final class Metrics implements Measurable {

        private long count;

        Metrics(long count) {
            this.count = count;

        }

        @Override
        public void record(double value, long now) {
            ++count;
        }

        @Override
        public double measure() {
            return count;
        }

        @Override
        public Measurable copy() {
            // The snapshot starts from the current count, and later records on either object do
            // not affect the other.
            return new Metrics(count);
        }
    }
}
