package com.oracle.pic.commons.metrics;

import com.google.common.base.Preconditions;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

/**
 * Tracks the elapsed time for a named metric.
 *
 *
 * @deprecated Use the timer API described in {@link MetricsReporter}.
 */
@Deprecated
public class MetricsTimer {
    private final Clock clock;
    private final String name;
    private Instant start;
    private Instant end;

    /**
     * Starts unstarted. start() and stop() must each run exactly once, in that order, or
     * Preconditions throws IllegalStateException.
     */
    MetricsTimer(Clock clock, String name) {
        this.clock = Preconditions.checkNotNull(clock, "Clock must not be null");
        this.name = Preconditions.checkNotNull(name, "Timer name must not be null");
    }

    Instant getStart() {
        return start;
    }

    String getName() {
        return name;
    }

    /**
     * Starts the timer.
     */
    void start() {
        Preconditions.checkState(start == null, "Timer has already been started");
        start = clock.instant();
    }

    /**
     * Stops this timer and returns the elapsed time (in milliseconds).
     */
    long stop() {
        Preconditions.checkState(start != null, "Timer has not been started");
        Preconditions.checkState(end == null, "Timer has already been stopped");
        end = clock.instant();
        // Truncates to whole milliseconds, so 2.7 ms elapsed returns 2.
        return Duration.between(start, end).toMillis();
    }
}
