package com.oracle.pic.commons.metrics.clock;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A Clock class that can be used to get the current time in millis. Returns an approximate value to the system clock
 * time, refreshed by a background timer roughly every millisecond.
 *
 * {@link #getTimeInMillis()} can be used to get the current time in millis. Calling {@link #instant()} or
 * {@link #millis()} also uses the value obtained from {@link #getTimeInMillis()}.
 * {@link #getZone()} returns the zone given at construction, or {@link ZoneId#systemDefault()} by default.
 *
 * @see System#currentTimeMillis()
 */
public class PeriodicClock extends Clock {

    /**
     * Shared by every instance and zone; volatile so readers see the timer thread's latest write.
     */
    private static volatile long TIME_IN_MILLIS = System.currentTimeMillis();
    private static final Timer CLOCK_TIMER = new Timer("PeriodicClock", true);

    public static long getTimeInMillis() {
        return PeriodicClock.TIME_IN_MILLIS;
    }

    //
    // Static class init
    //
    static {
        // Runs on a daemon thread that never keeps the JVM alive. Fixed-delay scheduling lets a
        // late run push later ones back, so the value can trail the system clock by more than a
        // millisecond.
        CLOCK_TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                PeriodicClock.TIME_IN_MILLIS = System.currentTimeMillis();
            }
        }, 0, 1);
    }

    // instance part of the class
    private final ZoneId zoneId;

    public PeriodicClock() {
        this(ZoneId.systemDefault());
    }

    public PeriodicClock(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public ZoneId getZone() {
        return this.zoneId;
    }

    @Override
    public Clock withZone(ZoneId zone) {
        return new PeriodicClock(zone);
    }

    @Override
    public Instant instant() {
        // Clock.millis derives from this instant, so it reads the same cached value.
        return Instant.ofEpochMilli(TIME_IN_MILLIS);
    }
}
