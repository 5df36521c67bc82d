/*
 * Supplies running-minimum trackers: get() starts each Metrics at NaN as the marker for nothing
 * recorded, the first record() replaces it, and later records keep the smaller value.
 */
package com.oracle.pic.commons.metrics.stats;

import java.util.function.Supplier;

/**
 * Finds the lowest value.
 */
public class Min implements Supplier<Measurable> {

    /**
     * Creates a new instance of Min.
     */
    public Min() {
    }

    @Override
    public Measurable get() {
        return new Metrics(Double.NaN);
    }

    static final class Metrics implements Measurable {

        private double minValue;

        Metrics(double minValue) {
            this.minValue = minValue;
        }

        @Override
        public void record(double value, long now) {
            // Math.min propagates NaN, so without this check the initial marker would stick
            // forever; measure() before any record yields NaN, and recording 3, 7, 5 gives 3.
            if (Double.isNaN(minValue)) {
                minValue = value;
            } else {
                minValue = Math.min(value, minValue);
            }
        }

        @Override
        public double measure() {
            return minValue;
        }

        @Override
        public Measurable copy() {
            return new Metrics(minValue);
        }
    }
}
