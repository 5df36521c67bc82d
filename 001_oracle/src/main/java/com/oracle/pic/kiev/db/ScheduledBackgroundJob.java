package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.core.KievId;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances of this class run a Runnable on specified intervals. Exceptions
 * thrown by a run are logged and the job keeps its schedule.
 */
public abstract class ScheduledBackgroundJob implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(ScheduledBackgroundJob.class);

    /**
     * This is added to one interval so that stop() allows for a run that has just started. With a
     * 5000 ms interval each wait is 15000 ms, or up to 30000 ms across both waits.
     */
    private static final long ADDITIONAL_WAIT_FOR_SHUTDOWN_MILLIS = 10000;

    private final KievMetrics kievMetrics;
    private final String name;
    private final long delayInMillis;
    private final long intervalInMillis;

    private ScheduledExecutorService executor;

    /**
     * Construct a scheduled job
     *
     * @param kievId           The kievId for the metrics
     * @param name             The name of the job
     * @param delayInMillis    The time to delay before the first execution of the job
     * @param intervalInMillis The time to wait between executions of the job
     */
    public ScheduledBackgroundJob(@NonNull KievId kievId, @NonNull String name, long delayInMillis, long intervalInMillis) {
        this.kievMetrics = new KievMetrics(kievId);
        this.name = name;
        this.delayInMillis = delayInMillis;
        this.intervalInMillis = intervalInMillis;

        Preconditions.checkArgument(this.delayInMillis >= 0, "delayInMillis must be non-negative.");
        // scheduleAtFixedRate rejects a zero period, so the interval must be at least 1 ms.
        Preconditions.checkArgument(this.intervalInMillis > 0, "intervalInMillis must be positive.");
    }

    /**
     * Start the scheduled job
     */
    public synchronized void start() {
        // This is synchronized with stop(), so two calls to start() cannot create two executors.
        if (executor != null) {
            log.info("{} thread has already started.", name);
            return;
        }
        executor = createExecutor();
        // With a single thread, runs never overlap. A run that takes longer than the interval
        // delays the next run instead of running alongside it.
        executor.scheduleAtFixedRate(this, delayInMillis, intervalInMillis, TimeUnit.MILLISECONDS);
    }

    private ScheduledExecutorService createExecutor() {
        return Executors.newSingleThreadScheduledExecutor(r -> {
            Thread result = new Thread(r);
            // The thread is a daemon so it never keeps the JVM alive.
            result.setDaemon(true);
            result.setName(name);
            return result;
        });
    }

    /**
     * Stop the scheduled job. This method will attempt to wait for the currently
     * running job to finish before returning. If it does not finish in time, it
     * interrupts the job to try and cancel any work that it might be doing.
     */
    public synchronized void stop() {
        if (executor == null) {
            log.info("{} thread was never started - nothing to do", name);
            return;
        }

        log.info("Stopping {} thread.", name);
        // shutdown() lets the current run finish but cancels all future runs.
        executor.shutdown();
        long waitMillis = intervalInMillis + ADDITIONAL_WAIT_FOR_SHUTDOWN_MILLIS;
        try {
            if (executor.awaitTermination(waitMillis, TimeUnit.MILLISECONDS)) {
                log.info("{} thread shut down cleanly.", name);
                executor = null;
                return;
            }
            log.warn("{} thread did not shut down cleanly - interrupting running tasks", name);
            executor.shutdownNow();
            if (executor.awaitTermination(waitMillis, TimeUnit.MILLISECONDS)) {
                log.info("{} thread shut after interrupt.", name);
                executor = null;
            } else {
                log.error("{} thread did not shut down after interrupt. It's a daemon thread, so it will die with the JVM.", name);
            }
        } catch (InterruptedException e) {
            log.info("Interrupted when waiting for {} thread to shut down. Will stop waiting and restore interrupt status", name);
            // Restore the flag so the caller still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Implementors of this class must implement this method, which will be called on the
     * interval specified by the constructor
     */
    protected abstract void protectedRun(MetricsScope metricsScope) throws Exception;

    @Override
    public void run() {
        try (MetricsScope metricsScope = kievMetrics.create(name)) {
            protectedRun(metricsScope);
            metricsScope.recordSuccess();
        } catch (Exception ex) {
            log.error("Error in " + name + " thread. Too many consecutive errors cause Kiev to fail closed.", ex);
        }
    }

    protected String getName() {
        return name;
    }
}
