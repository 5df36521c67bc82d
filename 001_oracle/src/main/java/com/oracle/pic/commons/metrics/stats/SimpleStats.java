/*
 * Supplies accumulators that track minimum, maximum, total and count together and report them as
 * five labelled values through measureValues(); the single-value measure() throws. Each get()
 * starts a Metrics with NaN min and max as the unset marker, and copy() snapshots all four fields.
 */
package com.oracle.pic.commons.metrics.stats;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Calculates the sum, count, average, minimum, and maximum of all data points since the last call of {@link #get()}.
 */
public class SimpleStats implements Supplier<Measurable> {


    /**
     * Creates a new instance of SimpleStats.
     */
    public SimpleStats() {
    }

    @Override
    public Measurable get() {
        return new Metrics(Double.NaN, Double.NaN, 0.0, 0L);
    }

    static final class Metrics implements CompositeStats {

        private double minValue;
        private double maxValue;
        private double total;
        private long count;

        Metrics(double minValue, double maxValue, double total, long count) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.total = total;
            this.count = count;
        }

        @Override
        public void record(double value, long now) {
            ++count;
            total += value;
            // A NaN minimum means nothing has been recorded yet, so both bounds take the first
            // value. Both branches set min and max together, so checking one is enough; recording
            // 4, 1, 9 gives min 1 and max 9.
            if (Double.isNaN(minValue)) {
                minValue = value;
                maxValue = value;
            } else {
                minValue = Math.min(value, minValue);
                maxValue = Math.max(value, maxValue);
            }
        }

        @Override
        public double measure() {
            throw new UnsupportedOperationException("Measure should not be used for CompositeStats");
        }

        @Override
        public Map<String, Double> measureValues() {
            // ImmutableMap.of keeps this insertion order. With no records, Avg is 0.0/0 = NaN and
            // Min and Max stay NaN; after 4, 1, 9 the map is Sum 14, Avg about 4.67, Count 3, Min
            // 1, Max 9.
            return ImmutableMap.of(
                "Sum", total,
                "Avg", total / count,
                "Count", (double) count,
                "Min", minValue,
                "Max", maxValue
            );
        }

        @Override
        public Measurable copy() {
            return new Metrics(minValue, maxValue, total, count);
        }
    }
}
