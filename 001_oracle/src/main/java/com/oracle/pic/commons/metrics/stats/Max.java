/*
 * Supplies running-maximum trackers: get() starts each Metrics at NaN as the marker for nothing
 * recorded, the first record() replaces it, and later records keep the larger value.
 */
package com.oracle.pic.commons.metrics.stats;

import java.util.function.Supplier;

/**
 * Finds the biggest value.
 */
public class Max implements Supplier<Measurable> {

    /**
     * Creates a new instance of Max.
     */
    public Max() {
    }

    @Override
    public Measurable get() {
        return new Metrics(Double.NaN);
    }

    static final class Metrics implements Measurable {

        private double maxValue;

        Metrics(double maxValue) {
            this.maxValue = maxValue;
        }

        @Override
        public void record(double value, long now) {
            // Math.max propagates NaN, so without this check the initial marker would stick
            // forever; measure() before any record yields NaN, and recording 3, 7, 5 gives 7.
            if (Double.isNaN(maxValue)) {
                maxValue = value;
            } else {
                maxValue = Math.max(value, maxValue);
            }
        }

        @Override
        public double measure() {
            return maxValue;
        }

        @Override
        public Measurable copy() {
            return new Metrics(maxValue);
        }
    }
}
