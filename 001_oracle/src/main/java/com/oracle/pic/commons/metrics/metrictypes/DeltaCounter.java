package com.oracle.pic.commons.metrics.metrictypes;

import java.util.concurrent.atomic.LongAdder;

import lombok.NonNull;

/**
 * A counter, which can be incremented/decremented by some amount, and can also return a UOW (unit of work) count.
 */
public final class DeltaCounter extends Measurement {
    /**
     * LongAdder lets threads add without locking. A read sums the cells and may miss adds still in
     * progress.
     */
    private final LongAdder value;
    private final LongAdder uowCount;

    public DeltaCounter(@NonNull final String name) {

        super(name);
        this.value = new LongAdder();
        this.uowCount = new LongAdder();
    }

    public void increment() {
        value.increment();
        uowCount.increment();
    }

    /**
     * This counts one unit of work whatever the amount, e.g. increment(5) adds 5 to value and 1 to
     * uowCount.
     */
    public void increment(final long value) {
        increment(value, 1);
    }

    /**
     * The two adders are updated separately, so a concurrent read may see one change without the
     * other.
     */
    public void increment(final long value, final long uowCount) {
        this.value.add(value);
        this.uowCount.add(uowCount);
    }

    public long getValue() {
        return value.longValue();
    }

    public long getUowCount() {
        return uowCount.longValue();
    }
}
