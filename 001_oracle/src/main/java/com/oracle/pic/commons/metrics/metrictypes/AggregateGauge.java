package com.oracle.pic.commons.metrics.metrictypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Increment/decrement counter which tracks the value of the increments/decrements aggregated across all time.  It
 * is  useful when deltas between successive values represent rates between both endpoints
 */
public class AggregateGauge extends Measurement {

    private static final Logger log = LoggerFactory.getLogger(AggregateGauge.class);

    private long value;

    public AggregateGauge(String name) {
        super(name);
        value = 0;
    }

    /**
     * Add the provided delta to the aggregate gauge.  To decrease, use a negative delta value.
     * The AggregateGauge can handle decrementing past zero.
     * @param addValue The delta to apply.
     */
    public void add(final long addValue) {

        // Overflow is detected when the sum moves in the wrong direction. The wrapped value is
        // still stored and only an error is logged, e.g. Long.MAX_VALUE plus 1 becomes
        // Long.MIN_VALUE.
        if (addValue > 0 && value + addValue < value) {
            log.error("AggregateGauge named {} experienced overflow.  value {}, addedValue {}", getName(), value, addValue);
        } else if (addValue < 0 && value + addValue > value) {
            log.error("AggregateGauge named {} experienced underflow.  value {}, addedValue {}", getName(), value, addValue);
        }
        value += addValue;
    }

    public long getValue() {
        return value;
    }
}
