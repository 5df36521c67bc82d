/*
 * Measures elapsed wall-clock milliseconds for a named section. It also offers wrappers that
 * register the timer in the current RhinoRequestContext, run a supplier or runnable, and stop the
 * timer in a finally block even when the wrapped code throws.
 */
package com.oracle.pic.rhino.common.util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public class RhinoTimer {

    private final String name;
    private final AtomicLong delta;
    private final AtomicLong startMillis;

    public RhinoTimer(String name) {
        this.name = name;
        this.startMillis = new AtomicLong(0L);
        // The value -1 marks a timer that has not been stopped, and getTime and toString report it
        // until stop runs.
        this.delta = new AtomicLong(-1L);
    }

    public void start() {
        startMillis.set(System.currentTimeMillis());
    }

    public void stop() {
        delta.set(System.currentTimeMillis() - startMillis.get());
    }

    public long getTime() {
        return delta.get();
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + ":" + delta.get();
    }


    private static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Returns 1, 2, ... 100, then returns 0 and starts again at 1, so getTimerName yields the
     * names prefix0 to prefix100 in a cycle of 101.
     */
    private static int incrementCounter() {
        if (counter.get() >= 100) {
            counter.set(0);
            return counter.get();
        }
        return counter.incrementAndGet();
    }

    public static String getTimerName(String prefix) {
        return prefix + incrementCounter();
    }

    public static <T> T callWithTimer(String timerName, Supplier<T> fn) {
        RhinoRequestContext.startTimer(timerName);
        try {
            return fn.get();
        } finally {
            RhinoRequestContext.stopTimer(timerName);
        }
    }

    public static <T> T callWithTimerPrefix(String timerNamePrefix, Supplier<T> fn) {
        final String timeName = getTimerName(timerNamePrefix);
        return callWithTimer(timeName, fn);
    }

    public static void runWithTimer(String timerName, Runnable fn) {
        RhinoRequestContext.startTimer(timerName);
        try {
            fn.run();
        } finally {
            RhinoRequestContext.stopTimer(timerName);
        }
    }

}
