package com.oracle.pic.commons.clock;

import static com.google.common.base.Preconditions.checkArgument;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

/**
 * Analogous to a {@link java.time.Instant} object, but for cases when you need points in time that can be compared
 * monotonically with other points in time from the same ticker.
 *
 * Unlike <tt>Instant</tt>, which wraps what is typically a result returned from calling
 * <tt>System.currentTimeMillis()</tt>, a <tt>MonotonicInstant</tt> wraps what is typically a result returned from
 * <tt>System.nanoTime()</tt>.
 *
 * Furthermore:
 * <ul>
 * <li>You cannot use <tt>compareTo()</tt> to compare two <tt>MonotonicInstant</tt>s whose {@link MonoClockId}s
 *  don't share the same ticker; doing so throws an IllegalArgumentException.
 * <li>MonotonicInstants are immutable.
 * </ul>
 */
@EqualsAndHashCode
public class MonotonicInstant implements Comparable<MonotonicInstant> {

    /* The clock ID of this instant, used to detect attempts to compare MonotonicInstants that use
    different tickers. */
    @Getter
    private final MonoClockId clockId;

    /* Represents the exact value of the MonotonicInstant.  This value is used for
    computing durations between instants. */
    public Exact exact() {
        return exact;
    }
    private final Exact exact;

    /* An approximate representation of a wall clock time in UTC. */
    public Approximate approx() {
        return approx;
    }
    private final Approximate approx;

    /**
     * Produces a "fabricated" MonotonicInstant that uses the clock ID reserved for fabricated instants and a clock
     * offset of zero.
     *
     * @param nanosSinceTheEpoch Nanoseconds since the UNIX epoch.
     * @return A MonotonicInstant representation of nanosSinceTheEpoch
     */
    public static MonotonicInstant fabricate(long nanosSinceTheEpoch) {
        // Because the offset is zero, the ticker reading and the epoch nanoseconds are the same
        // value.
        return new MonotonicInstant(MonoClockId.CLOCK_ID_FOR_FABRICATED_INSTANTS, 0, nanosSinceTheEpoch);
    }

    /**
     * Stores the raw ticker reading and offset unchanged, and derives the wall-clock view from
     * their sum. Offset 1_000 plus ticker 500 gives epoch nanosecond 1_500. Math.addExact throws
     * ArithmeticException if the sum overflows a long.
     */
    MonotonicInstant(@NonNull MonoClockId clockId, long clockOffset, long nanosSinceTickerStartPoint) {
        this.clockId = clockId;
        this.exact = new Exact(nanosSinceTickerStartPoint, clockOffset);
        final long nanosSinceTheEpoch = Math.addExact(clockOffset, nanosSinceTickerStartPoint);
        final Instant approxWallClockTime = Conversions.nanosSinceTheEpochToInstant(nanosSinceTheEpoch);
        this.approx = new Approximate(approxWallClockTime);
    }

    /**
     * The length check must run first. It keeps arrayIsPrefix from failing on its own
     * precondition, and it means the error message can copy a full magic prefix. Only the v1
     * prefix is recognized; any other prefix throws IllegalArgumentException.
     */
    public static MonotonicInstant deserialize(@NonNull byte[] bytes) {
        checkArgument(bytes.length >= Serializer.MAGIC_BYTES_LENGTH,
                "Valid MonotonicInstants are at least %s bytes long - you supplied %s bytes",
                Serializer.MAGIC_BYTES_LENGTH, bytes.length);
        Serializer serializer = null;
        if (Serializer.arrayIsPrefix(SerializerV1.SERIAL_VERSION_1, bytes)) {
            serializer = new SerializerV1();
        }
        if (serializer == null) {
            throw new IllegalArgumentException("Could not find serializer for magic bytes "
                    + Arrays.toString(Arrays.copyOf(bytes, Serializer.MAGIC_BYTES_LENGTH)));
        }
        return serializer.deserialize(bytes);
    }

    /**
     * Always writes the v1 format, so deserialize must keep accepting it.
     */
    public byte[] serialize() {
        return new SerializerV1().serialize(this);
    }

    /**
     * An inner, non-static class, so its methods reach the enclosing instant's clockId, compareTo
     * and validateSameTicker.
     */
    @Data
    public final class Exact {

        // nanoseconds since the ticker's start point
        @Getter
        private final long nanosSinceTickerStartPoint;

        // offset to add to nanosSinceTickerStartPoint to get nanoseconds since the UNIX epoch
        @Getter
        private final long clockOffset;

        /**
         * Represents the (signed) duration that has elapsed between this MonotonicInstant
         * and the supplied MonotonicInstant.
         *
         * The supplied MonotonicInstant MUST use the same underlying ticker as this MonotonicInstant or an
         * IllegalArgumentException will be thrown.
         *
         * @param other The MonotonicInstant to use as the tail-end of the interval.  Can be in the past or the future.
         * @return A Duration representing the time from this instant to other.  This value may be negative if other
         * represents a time before this instant.
         */
        public Duration timeUntil(@NonNull MonotonicInstant other) {
            // The ticker check comes before the subtraction. A result from different tickers would
            // be meaningless. Example: this at 1_000 and other at 400 gives -600ns.
            validateSameTicker("compute the duration between", other);
            final long nanosBetween = Math.subtractExact(
                    other.exact.nanosSinceTickerStartPoint, nanosSinceTickerStartPoint);
            return Duration.ofNanos(nanosBetween);
        }

        /**
         * Only the ticker reading moves; the clock ID and offset carry over. Both toNanos and
         * addExact throw ArithmeticException on overflow.
         */
        public MonotonicInstant plus(@NonNull Duration duration) {
            final long mutatedNanosSinceTickerStartPoint = Math.addExact(nanosSinceTickerStartPoint,
                    duration.toNanos());
            return new MonotonicInstant(clockId, clockOffset, mutatedNanosSinceTickerStartPoint);
        }

        public MonotonicInstant minus(@NonNull Duration duration) {
            final long mutatedNanosSinceTickerStartPoint = Math.subtractExact(nanosSinceTickerStartPoint,
                    duration.toNanos());
            return new MonotonicInstant(clockId, clockOffset, mutatedNanosSinceTickerStartPoint);
        }

        /**
         * Like compareTo, these three throw IllegalArgumentException when the tickers differ.
         */
        public boolean isBefore(@NonNull MonotonicInstant other) {
            return MonotonicInstant.this.compareTo(other) < 0;
        }

        public boolean isAfter(@NonNull MonotonicInstant other) {
            return MonotonicInstant.this.compareTo(other) > 0;
        }

        public boolean isSamePointInTimeAs(@NonNull MonotonicInstant other) {
            return MonotonicInstant.this.compareTo(other) == 0;
        }

    }

    @Value
    public final class Approximate {
        /**
         * toEpochMilli drops any sub-millisecond part.
         */
        public long getMillisSinceTheEpoch() {
            return wallClockTime.toEpochMilli();
        }

        public long getNanosSinceTheEpoch() {
            // Rebuilds nanoseconds from second and nano parts. Second 2 with nano 500 gives
            // 2_000_000_500.
            return Math.addExact(Conversions.secsToNanos(wallClockTime.getEpochSecond()), this.wallClockTime.getNano());
        }

        private final Instant wallClockTime;
    }

    @Override
    public String toString() {
        return String.format("approximately %s", approx.wallClockTime.toString());
    }

    public String detailedToString() {
        return String.format("[ clock=%s: clockOffset=%d + nanosSinceTickerStart=%d -> %s ]",
                clockId, exact.clockOffset, exact.nanosSinceTickerStartPoint, toString());
    }

    long getNanosSinceTickerStartPoint() {
        return exact.nanosSinceTickerStartPoint;
    }

    /**
     * The detailed message is built only on the failing path.
     */
    private void validateSameTicker(String operation, MonotonicInstant other) {
        if (!clockId.hasSameTickerAs(other.clockId)) {
            final String message = String.format("Cannot %s MonotonicInstants that use " +
                            "different time sources: %s vs. %s",
                    operation, this.detailedToString(), other.detailedToString());
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public int compareTo(@NonNull MonotonicInstant other) {
        validateSameTicker("compare", other);
        // Orders by ticker reading alone and ignores clockOffset. As a result, instants taken
        // before and after a recalibration still order correctly. The generated equals compares
        // every field, so a result of 0 here does not imply equals.
        return Long.compare(exact.nanosSinceTickerStartPoint, other.exact.nanosSinceTickerStartPoint);
    }
}
