/*
 * Wraps another Measurable and reports its change per time unit within each window. The outer Rate
 * keeps the running inner state and the time of the latest record across windows. Each get()
 * copies that state, so the new Metrics continues from the previous totals while the old Metrics
 * keeps its own object. measure() divides the change in the inner measure by the elapsed
 * milliseconds, scaled to the unit.
 */
package com.oracle.pic.commons.metrics.stats;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Transform a stats into a rate of change one.
 * <p>
 * {@link CompositeStats} are not supported.
 * </p>
 */
public class Rate implements Supplier<Measurable> {

    private static final long UNSET_TIME = -1L;
    private final long timeUnitMillis;
    private Measurable currentValue;
    /**
     * The value -1 means nothing has been recorded yet. Every Metrics.record updates it, so the
     * next window starts from the previous window's last record time.
     */
    private long lastRecordTime = UNSET_TIME;

    /**
     * Creates a rate stats of a given metric.
     * @param valueStat the inner metric
     * @param timeUnit the unit for the rate
     */
    public Rate(Supplier<Measurable> valueStat, TimeUnit timeUnit) {
        // Milliseconds per unit, for example 1000 for SECONDS, which turns a per-millisecond
        // change into a per-unit rate.
        this.timeUnitMillis = timeUnit.toMillis(1);
        this.currentValue = valueStat.get();
        // Only this first supplied instance is checked. Composite inner stats would throw from
        // measure(), which Metrics calls in its constructor.
        if (currentValue instanceof CompositeStats) {
            throw new IllegalArgumentException("Rate can not be used for CompositeStat");
        }
    }

    @Override
    public Measurable get() {
        currentValue = currentValue.copy();
        return new Metrics(currentValue, lastRecordTime);
    }

    final class Metrics implements Measurable {

        private final Measurable value;
        private double startValue;
        private long lastRecordTime;
        private long recordTime;

        Metrics(Measurable value, long lastRecordTime) {
            this.value = value;
            this.startValue = value.measure();
            this.lastRecordTime = lastRecordTime;
            this.recordTime = lastRecordTime;
        }

        @Override
        public void record(double value, long now) {
            this.value.record(value, now);
            // In the first window there is no earlier record time, so the first record becomes the
            // start, and the baseline is measured after its value is added.
            if (this.lastRecordTime == UNSET_TIME) {
                this.lastRecordTime = now;
                this.startValue = this.value.measure();
            }
            Rate.this.lastRecordTime = now;
            this.recordTime = now;
        }

        @Override
        public double measure() {
            double currentValue = value.measure();
            // Example with Count and SECONDS: records at 1000, 2000 and 3000 give startValue 1 and
            // count 3, so the rate is 1000*(3-1)/2000 = 1.0. A window with no records, or with
            // only its first record, has zero span and reports 0.
            long timeDiff = recordTime - lastRecordTime;
            if (timeDiff == 0L) {
                return 0.0D;
            } else {
                return Rate.this.timeUnitMillis * (currentValue - this.startValue) / timeDiff;
            }
        }

        @Override
        public Measurable copy() {
            throw new UnsupportedOperationException();
        }
    }
}
