/*
 * Long time conversions shared by the clock code; multiplying past about 292 years of nanoseconds
 * throws ArithmeticException.
 */
package com.oracle.pic.commons.clock;

import java.time.Instant;

/**
 * Time unit conversions that fail on overflow instead of wrapping.
 */
public final class Conversions {

    private static final long NANOS_PER_SECOND = 1_000_000_000L;
    private static final long NANOS_PER_MILLI = 1_000_000L;

    private Conversions() {
    }

    public static long secsToNanos(long seconds) {
        return Math.multiplyExact(seconds, NANOS_PER_SECOND);
    }

    public static long millisToNanos(long millis) {
        return Math.multiplyExact(millis, NANOS_PER_MILLI);
    }

    public static Instant nanosSinceTheEpochToInstant(long nanosSinceTheEpoch) {
        // floorDiv and floorMod keep the nano part in 0..999,999,999 for negative input: -1 ns
        // gives second -1, nano 999,999,999.
        return Instant.ofEpochSecond(Math.floorDiv(nanosSinceTheEpoch, NANOS_PER_SECOND),
                Math.floorMod(nanosSinceTheEpoch, NANOS_PER_SECOND));
    }
}
