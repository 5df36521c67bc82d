package com.oracle.pic.commons.clock;

import static com.google.common.base.Preconditions.checkArgument;

import java.time.Duration;

import lombok.NonNull;

/**
 * A MonoClock that delegates to a MonotonicApproximateWallClock and periodically recalibrates it, so that
 * wall-clock times stay reasonably in-sync with the system clock.
 */
public class PracticalMonoClock implements MonoClock {

    // The object that we delegate to for "actual" instant instantiation.
    // Must be non-null at all times.
    private MonotonicApproximateWallClock delegate;
    /**
     * The ticker reading taken when the delegate was last recalibrated.
     */
    private MonotonicInstant lastCalibration;
    private final Duration timeBetweenRecalibrations;
    private static final Duration DEFAULT_TIME_BETWEEN_RECALIBRAITONS = Duration.ofMinutes(1L);

    public PracticalMonoClock() {
        this(new MonotonicApproximateWallClock());
    }

    public PracticalMonoClock(@NonNull MonotonicApproximateWallClock delegate) {
        this(delegate, DEFAULT_TIME_BETWEEN_RECALIBRAITONS);
    }

    public PracticalMonoClock(@NonNull MonotonicApproximateWallClock delegate,
                              @NonNull Duration timeBetweenRecalibrations) {
        // Zero is allowed, and then every call whose reading is strictly later than the last
        // calibration recalibrates.
        checkArgument(!timeBetweenRecalibrations.isNegative(), "timeBetweenRecalibrations cannot be negative");
        this.delegate = delegate;
        this.lastCalibration = delegate.instant();
        this.timeBetweenRecalibrations = timeBetweenRecalibrations;
    }

    @Override
    public MonotonicInstant instant() {
        MonotonicInstant instant = delegate.instant();
        // Recalibrate once the configured interval has passed since the last calibration.
        if (instant.exact().isAfter(lastCalibration.exact().plus(timeBetweenRecalibrations))) {
            // The reading already taken is rebased onto the recalibrated delegate rather than read
            // again. The next check compares ticker readings only, so the offset lastCalibration
            // carries does not matter.
            lastCalibration = instant;
            delegate = delegate.recalibrate();
            instant = delegate.rebaseInstant(instant);
        }
        return instant;
    }

    @Override
    public MonotonicInstant sleepUntil(MonotonicInstant until) throws InterruptedException {
        // Sleeps never trigger recalibration. The next instant() call catches up.
        return delegate.sleepUntil(until);
    }

    @Override
    public MonotonicInstant sleepFor(Duration duration) throws InterruptedException {
        return delegate.sleepFor(duration);
    }
}
