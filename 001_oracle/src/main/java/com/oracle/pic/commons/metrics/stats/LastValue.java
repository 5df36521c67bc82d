/*
 * Supplies holders of the most recently recorded value: each get() starts a Metrics at 0, record()
 * overwrites that value whatever the timestamp, and measure() returns it.
 */
package com.oracle.pic.commons.metrics.stats;

import java.util.function.Supplier;

/**
 * Keeps track of the last value.
 */
public class LastValue implements Supplier<Measurable> {

    /**
     * Creates a new instance of LastValue.
     */
    public LastValue() {
    }

    @Override
    public Measurable get() {
        // Before any record, measure() reports 0, which cannot be told apart from a recorded zero.
        return new Metrics(0);
    }

    static final class Metrics implements Measurable {

        private double value;

        Metrics(double value) {
            this.value = value;
        }

        @Override
        public void record(double value, long now) {
            this.value = value;
        }

        @Override
        public double measure() {
            return value;
        }

        @Override
        public Measurable copy() {
            return new Metrics(value);
        }
    }
}
