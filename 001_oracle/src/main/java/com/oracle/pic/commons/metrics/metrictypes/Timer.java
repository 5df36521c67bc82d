/*
 * Measures one interval. The constructor reads the start instant from the supplied clock. The
 * first stop records the end instant and returns the elapsed Duration. Later stops only log a
 * warning and return that first duration, but they still overwrite the unit-of-work count.
 * getDuration needs an earlier stop.
 */
package com.oracle.pic.commons.metrics.metrictypes;

import com.google.common.base.Preconditions;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stopwatch, for measuring intervals. The clock is provided as a dependency.
 */
public final class Timer extends Measurement {
    private static final Logger log = LoggerFactory.getLogger(Timer.class);
    private final Clock clock;

    private final Instant startTime;

    // Set to a non-null value on the first call to stop.
    private Instant endTime = null;

    private long uowCount;

    public Timer(@NonNull final String name, @NonNull final Clock clock) {
        super(name);

        this.clock = clock;
        this.startTime = clock.instant();
    }

    /**
     * Counts one unit of work and stops at the clock's current instant.
     */
    public synchronized Duration stop() {
        return stop(1);
    }

    public synchronized Duration stop(final long uowCount) {
        return stop(uowCount, clock.instant());
    }

    public synchronized Duration stop(final long uowCount, final Instant stopTime) {
        Preconditions.checkState(startTime != null, "Timer has not been started");

        this.uowCount = uowCount;

        // Only the first stop fixes endTime. Start at t=10s and stop at t=12s gives 2 seconds, and
        // a second stop at t=15s still returns 2 seconds.
        if (endTime == null) {
            this.endTime = stopTime;
        } else {
            log.warn("Attempt to stop timer {}, that has already been stopped.", getName());
        }

        return Duration.between(startTime, endTime);
    }

    public synchronized Duration getDuration() {
        Preconditions.checkState(startTime != null, "Timer has not been started");
        // Before any stop, this throws IllegalStateException instead of measuring up to now.
        Preconditions.checkState(endTime != null, "Timer has not been stopped");
        return Duration.between(startTime, endTime);
    }

    public Instant getStartTime() {
        return startTime;
    }

    public long getUowCount() {
        return uowCount;
    }

    public Instant getEndTime() {
        return endTime;
    }
}
