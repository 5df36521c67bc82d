/*
 * Supplies fresh running-average accumulators. Each get() returns a new Metrics with zero total
 * and zero count. record() adds the value and increments the count, ignoring the timestamp, and
 * measure() divides the total by the count. copy() snapshots both fields, so the copy and the
 * original then change independently.
 */
package com.oracle.pic.commons.metrics.stats;

import java.util.function.Supplier;

/**
 * Computes the average since the last call of {@link #get()}.
 */
public class Avg implements Supplier<Measurable> {

    @Override
    public Measurable get() {
        return new Metrics(0, 0);
    }

    static final class Metrics implements Measurable {

        private double totalValue;
        private long count;

        Metrics(double totalValue, long count) {
            this.totalValue = totalValue;
            this.count = count;
        }

        @Override
        public void record(double value, long now) {
            totalValue += value;
            ++count;
        }

        @Override
        public double measure() {
            // An empty accumulator reports 0 instead of the NaN that 0/0 would give; for example,
            // recording 2 and 4 gives 6/2 = 3.
            return count == 0 ? 0 : totalValue / count;
        }

        @Override
        public Measurable copy() {
            return new Metrics(totalValue, count);
        }
    }
}
