/*
 * Implements MonoClock over an injectable ticker, wall clock and sleeper. The constructor reads
 * the wall clock once and stores the offset between wall nanoseconds and the ticker. Every instant
 * pairs that offset with a fresh ticker reading under one MonoClockId. Recalibrating and rebasing
 * keep the ticker id but swap in a new offset and calibration id.
 */
package com.oracle.pic.commons.clock;

import com.google.common.base.Ticker;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

import lombok.NonNull;

/**
 * A {@link MonoClock} over a monotonic ticker, calibrated once against the wall clock: instants
 * advance exactly with the ticker and carry wall time as of the calibration plus the ticks since.
 * {@link #recalibrate()} gives a clock on the same ticker with a fresh calibration.
 */
public class MonotonicApproximateWallClock implements MonoClock {

    /**
     * Sleeps for millis plus nanos.
     */
    @FunctionalInterface
    public interface Sleeper {
        void sleep(long millis, int nanos) throws InterruptedException;
    }

    /**
     * Used only to draw random ticker ids, so separate clocks get distinct ids with high
     * probability.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Ticker ticker;
    private final Clock clock;
    private final Sleeper sleeper;
    private final MonoClockId clockId;
    private final long clockOffset;

    public MonotonicApproximateWallClock() {
        this(Ticker.systemTicker(), Clock.systemUTC(), Thread::sleep);
    }

    public MonotonicApproximateWallClock(@NonNull Ticker ticker, @NonNull Clock clock, @NonNull Sleeper sleeper) {
        this(ticker, clock, sleeper, newTickerId(), 0);
    }

    private MonotonicApproximateWallClock(Ticker ticker, Clock clock, Sleeper sleeper, byte[] tickerId,
            int calibrationId) {
        this.ticker = ticker;
        this.clock = clock;
        this.sleeper = sleeper;
        this.clockId = MonoClockId.create(tickerId, calibrationId);
        Instant wall = clock.instant();
        long wallNanos = Math.addExact(Conversions.secsToNanos(wall.getEpochSecond()), wall.getNano());
        // The offset is wall nanos minus the ticker reading. With the wall clock 10 s after the
        // epoch (10,000,000,000 ns) and the ticker at 4,000, it is 9,999,996,000, and offset plus
        // any later reading is the approximate wall time. Overflow throws ArithmeticException.
        this.clockOffset = Math.subtractExact(wallNanos, ticker.read());
    }

    private static byte[] newTickerId() {
        byte[] id = new byte[MonoClockId.TICKER_ID_LENGTH];
        RANDOM.nextBytes(id);
        return id;
    }

    @Override
    public MonotonicInstant instant() {
        return new MonotonicInstant(clockId, clockOffset, ticker.read());
    }

    /**
     * A clock on the same ticker, calibrated against the wall clock now.
     */
    public MonotonicApproximateWallClock recalibrate() {
        // Keeps the ticker bytes and raises the calibration id by one, so an id ending /0 becomes
        // one ending /1.
        return new MonotonicApproximateWallClock(ticker, clock, sleeper, clockId.getTickerId(),
                clockId.getCalibrationId() + 1);
    }

    /**
     * The same point on the ticker, with this clock's calibration.
     */
    public MonotonicInstant rebaseInstant(@NonNull MonotonicInstant instant) {
        // Only ticks on the same ticker mean the same moment, so instants of any other ticker are
        // refused.
        if (!clockId.hasSameTickerAs(instant.getClockId())) {
            throw new IllegalArgumentException("Cannot rebase an instant of another ticker: " + instant.detailedToString());
        }
        return new MonotonicInstant(clockId, clockOffset, instant.getNanosSinceTickerStartPoint());
    }

    @Override
    public MonotonicInstant sleepUntil(@NonNull MonotonicInstant until) throws InterruptedException {
        Duration remaining = instant().exact().timeUntil(until);
        // A deadline that is now or already past returns the current instant without sleeping.
        if (!remaining.isNegative() && !remaining.isZero()) {
            return sleepFor(remaining);
        }
        return instant();
    }

    @Override
    public MonotonicInstant sleepFor(@NonNull Duration duration) throws InterruptedException {
        if (!duration.isNegative() && !duration.isZero()) {
            // Splits the duration into whole milliseconds and leftover nanoseconds: 1.5 ms, which
            // is 1,500,000 ns, becomes sleep(1, 500000).
            sleeper.sleep(duration.toMillis(), (int) (duration.toNanos() % 1_000_000L));
        }
        return instant();
    }
}
