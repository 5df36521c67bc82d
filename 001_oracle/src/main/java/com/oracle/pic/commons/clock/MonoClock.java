/*
 * Source of monotonic instants, with sleeps that report the instant they woke at, so callers can
 * keep scheduling on the same clock.
 */
package com.oracle.pic.commons.clock;

import java.time.Duration;

/**
 * A clock whose instants never go backwards: they advance with a monotonic ticker and carry an
 * approximate wall-clock time.
 */
public interface MonoClock {

    MonotonicInstant instant();

    /**
     * Sleeps until the instant (returns at once if it has passed) and returns the instant woken at.
     */
    MonotonicInstant sleepUntil(MonotonicInstant until) throws InterruptedException;

    /**
     * Sleeps for the duration and returns the instant woken at.
     */
    MonotonicInstant sleepFor(Duration duration) throws InterruptedException;
}
