/*
 * Builds on Guava's AbstractExecutionThreadService. run loops on the service thread, timing each
 * pass with the MonoClock and then sleeping for a period that jitteredPeriod randomises.
 * triggerShutdown interrupts the thread stored in runner. Every catch checks isRunning, so an
 * interrupt caused by stopping ends the loop instead of being logged.
 */
package com.oracle.pic.commons.jittersvc;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.oracle.pic.commons.clock.MonoClock;
import com.oracle.pic.commons.clock.MonotonicInstant;

import java.time.Duration;
import java.util.concurrent.ThreadLocalRandom;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service with its own thread that runs {@link #runWithExceptions()} over and over until stopped, waiting a
 * jittered period between runs. An exception from a run is logged and the next run follows as usual. Stopping the
 * service interrupts the thread, so a run or wait blocked in an interruptible call ends at once.
 */
public abstract class AbstractJitteredExecutionThreadService extends AbstractExecutionThreadService {
    private static final Logger log = LoggerFactory.getLogger(AbstractJitteredExecutionThreadService.class);

    /**
     * How the period is measured.
     */
    public enum ScheduleType {
        /** From the start of one run to the start of the next (a run longer than the period is followed at once). */
        Interval,
        /** From the end of one run to the start of the next. */
        Delay
    }

    /**
     * Which way the jitter moves the period.
     */
    public enum JitterDirection {
        /** Shortens the period by up to the jitter percentage. */
        Low,
        /** Lengthens the period by up to the jitter percentage. */
        High
    }

    private final String serviceName;
    private final MonoClock clock;
    private final Duration period;
    private final ScheduleType scheduleType;
    private final int jitterPercent;
    private final JitterDirection jitterDirection;
    /**
     * Written by run and read by the thread that stops the service; volatile so that thread sees
     * the write.
     */
    private volatile Thread runner;

    protected AbstractJitteredExecutionThreadService(@NonNull String serviceName, @NonNull MonoClock clock,
                                                     @NonNull Duration period, @NonNull ScheduleType scheduleType,
                                                     int jitterPercent, @NonNull JitterDirection jitterDirection) {
        // A zero period is allowed and makes runs follow one another without a pause.
        Preconditions.checkArgument(!period.isNegative(), "period must not be negative");
        Preconditions.checkArgument(jitterPercent >= 0 && jitterPercent <= 100, "jitter must be between 0 and 100 percent");
        this.serviceName = serviceName;
        this.clock = clock;
        this.period = period;
        this.scheduleType = scheduleType;
        this.jitterPercent = jitterPercent;
        this.jitterDirection = jitterDirection;
    }

    /**
     * One unit of work.
     */
    protected abstract void runWithExceptions() throws Exception;

    @Override
    protected final void run() {
        runner = Thread.currentThread();
        while (isRunning()) {
            // Taken before the run, so an Interval schedule counts the run's own time against the
            // period.
            MonotonicInstant started = clock.instant();
            try {
                runWithExceptions();
            } catch (InterruptedException e) {
                if (!isRunning()) {
                    break;
                }
                // An interrupt while the service is still running is only logged, and the loop
                // goes on.
                log.warn("{} was interrupted while running", serviceName, e);
            } catch (Exception e) {
                if (!isRunning()) {
                    break;
                }
                log.error("{} failed to run", serviceName, e);
            }
            Duration wait = jitteredPeriod();
            try {
                if (scheduleType == ScheduleType.Interval) {
                    // If the run took longer than the wait, the deadline has passed and sleepUntil
                    // returns at once.
                    clock.sleepUntil(started.exact().plus(wait));
                } else {
                    clock.sleepFor(wait);
                }
            } catch (InterruptedException e) {
                // An interrupt not caused by stopping only cuts this wait short, so the next run
                // starts early.
                if (!isRunning()) {
                    break;
                }
            }
        }
        // Clears an interrupt that may still be pending, for example one from triggerShutdown
        // after the last check, before Guava calls shutDown on this thread.
        Thread.interrupted();
    }

    @Override
    protected void triggerShutdown() {
        Thread thread = runner;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected String serviceName() {
        return serviceName;
    }

    private Duration jitteredPeriod() {
        // Divides before multiplying to stay in range. A 10 s period at 20 % gives 100,000,000 ×
        // 20 = 2,000,000,000 ns, so a Low wait lies within 8–10 s and a High one within 10–12 s.
        // Periods under 100 ns get no jitter.
        long maxJitter = period.toNanos() / 100 * jitterPercent;
        // nextLong needs a positive bound, so a zero maximum is handled apart; the +1 makes
        // maxJitter itself reachable.
        long jitter = maxJitter == 0 ? 0 : ThreadLocalRandom.current().nextLong(maxJitter + 1);
        return jitterDirection == JitterDirection.Low ? period.minusNanos(jitter) : period.plusNanos(jitter);
    }
}
