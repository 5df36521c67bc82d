package com.oracle.pic.commons.clock.testing;

import com.google.common.base.Ticker;
import com.oracle.pic.commons.clock.Conversions;
import com.oracle.pic.commons.clock.MonotonicApproximateWallClock;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Utility class for tests of time-related behavior.
 *
 * Provides a {@link Ticker}, a {@link Clock} and a {@link MonotonicApproximateWallClock.Sleeper} that are
 * driven by this controller, so tests run deterministically and quickly: elapsed time is accumulated
 * here instead of being waited on the system.
 *
 * Every sleep made through the sleeper is recorded as a {@link Duration}.  Access this information with
 * {@link #getSleepsAndClearRecord()}.
 */
public class ClockController {

    /** Elapsed time in nanoseconds, as read by the ticker. */
    private long elapsedNanos = 0L;

    /** The instant reported by the clock. */
    private Instant instantForCalibration = Clock.systemUTC().instant();


    // Public Interface
    /**
     * Add the given number of nanoseconds to the elapsed time.
     */
    public void addElapsedNanos(long delta) {
        // Math.addExact throws ArithmeticException on long overflow instead of wrapping, so the
        // ticker never silently jumps backwards. A negative delta is accepted and moves elapsed
        // time back.
        elapsedNanos = Math.addExact(elapsedNanos, delta);
    }

    /**
     * Add a duration of elapsed time.
     *
     * @param duration the time to add; must not be null
     */
    public void addElapsed(@NonNull Duration duration) {
        elapsedNanos = Math.addExact(elapsedNanos, duration.toNanos());
    }

    /**
     * Get the sleeps recorded by the sleeper.
     *
     * Clean slate upon return, so the list will start freshly accumulating from the sleep duration
     * last reported.
     */
    public List<Duration> getSleepsAndClearRecord() {
        // A fresh list is swapped in rather than the old one cleared, so the returned list keeps
        // its contents while later sleeps go to the new list.
        List<Duration> result = slept;
        slept = new ArrayList<>();
        return result;
    }

    /**
     * Get the elapsed time in nanoseconds.
     */
    public long getElapsedNanos() {
        return elapsedNanos;
    }

    /**
     * Replaces the value outright with no overflow check, so this may move the ticker backwards.
     */
    public void setElapsedNanos(long elapsedNanos) {
        this.elapsedNanos = elapsedNanos;
    }


    /**
     * Get or set the instant returned by {@link #getClock()}.
     */
    public Instant getInstantForCalibration() {
        return instantForCalibration;
    }

    public void setInstantForCalibration(Instant instantForCalibration) {
        this.instantForCalibration = instantForCalibration;
    }

    /**
     * A ticker that reads the elapsed time in nanoseconds.
     */
    public Ticker getTicker() {
        return ticker;
    }


    /**
     * A clock in the system default zone that does not advance on its own.
     *
     * <ul>
     *     <li>This implementation of {@link Clock#instant()} returns the current {@link #instantForCalibration}</li>
     *     <li>{@link Clock#withZone(ZoneId)} is not supported</li>
     * </ul>
     */
    public Clock getClock() {
        return clock;
    }

    /**
     * A sleeper that does not wait: it records each sleep and adds it to the elapsed time.
     */
    public MonotonicApproximateWallClock.Sleeper getSleeper() {
        return sleeper;
    }

    /**
     * A replacement sleeper records and advances nothing unless it does so itself.
     */
    public void setSleeper(MonotonicApproximateWallClock.Sleeper sleeper) {
        this.sleeper = sleeper;
    }

    //------------------------------------------------------------------------------------------
    //    End Public Interface
    //------------------------------------------------------------------------------------------


    private Ticker ticker = new Ticker() {
        @Override
        public long read() {
            return elapsedNanos;
        }
    };



    private Clock clock = new Clock() {
        @Override
        public ZoneId getZone() {
            return ZoneId.systemDefault();
        }

        @Override
        public Instant instant() {
            // Independent of elapsedNanos: advancing elapsed time or sleeping never moves this
            // clock, only setInstantForCalibration does.
            return instantForCalibration;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            throw new UnsupportedOperationException();
        }
    };

    private List<Duration> slept = new ArrayList<>();
    private MonotonicApproximateWallClock.Sleeper sleeper = (millis, nanos) -> {
        // The sleep is recorded before elapsed time is advanced. For example, sleep(2, 500)
        // records 2,000,500 ns and advances the ticker by 2,000,000 + 500.
        slept.add(Duration.ofMillis(millis).plusNanos(nanos));
        elapsedNanos = Math.addExact(elapsedNanos, Conversions.millisToNanos(millis));
        elapsedNanos = Math.addExact(elapsedNanos, nanos);
    };
}
