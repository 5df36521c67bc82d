/*
 * Supplies running-total accumulators: each get() starts a Metrics at 0, record() adds every input
 * whatever its timestamp, and measure() returns the total so far.
 */
package com.oracle.pic.commons.metrics.stats;

import java.util.function.Supplier;

/**
 * Sums all the input values.
 */
public class Sum implements Supplier<Measurable> {

    /**
     * Creates a new instance of Sum.
     */
    public Sum() {
    }

    @Override
    public Measurable get() {
        return new Metrics(0);
    }

    static final class Metrics implements Measurable {
        private double totalValue;

        Metrics(double totalValue) {
            this.totalValue = totalValue;
        }

        @Override
        public void record(double inputValue, long now) {
            totalValue += inputValue;
        }

        @Override
        public double measure() {
            return totalValue;
        }

        @Override
        public Measurable copy() {
            // The snapshot starts from the current total, so a wrapper like Rate can keep summing
            // in a new object while the old one stays fixed.
            return new Metrics(totalValue);
        }
    }
}
