/*
 * Runs a subclass-supplied job repeatedly on one named daemon thread, with a metrics scope and
 * error isolation for each run. start() builds a single-thread scheduled executor and schedules
 * this object at a fixed rate. Each tick calls run(), which opens a scope named after the job,
 * hands it to protectedRun and records success. stop() shuts the executor down in two escalating
 * stages. start and stop are synchronized on the instance and share the executor field, which is
 * non-null while a job is scheduled or its termination has not been confirmed.
 */
package com.oracle.pic.kiev.db.resource;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.KievMetrics;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource which starts a singleton background job.
 */
public abstract class BackgroundJobSingletonResource implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(BackgroundJobSingletonResource.class);

    //Extra time, on top of one interval, to wait for the thread to shut down.
    private static final long ADDITIONAL_WAIT_FOR_SHUTDOWN_MILLIS = 10_000L;

    @NonNull
    private final KievMetrics kievMetrics;
    @NonNull
    private final String name; //Name of the thread and the metrics scope
    private final long delayInMillis;
    private final long intervalInMillis;

    /**
     * Null until start() sets it, and reset to null only when stop() sees termination. A stop that
     * times out leaves it set, so a later start() logs and returns without rescheduling.
     */
    private ScheduledExecutorService executor;

    /**
     * @param name Thread/monitoring name. Also used in messages.
     * @param delayInMillis Delay before first run.
     * @param intervalInMillis Interval between each run.
     */
    public BackgroundJobSingletonResource(String name, long delayInMillis, long intervalInMillis, KievMetrics kievMetrics) {
        Preconditions.checkArgument(delayInMillis >= 0, "delayInMillis must be non-negative.");
        Preconditions.checkArgument(intervalInMillis > 0, "intervalInMillis must be positive.");

        this.kievMetrics = kievMetrics;
        this.name = name;
        this.delayInMillis = delayInMillis;
        this.intervalInMillis = intervalInMillis;
    }

    public boolean started() {
        return executor != null;
    }

    public synchronized void start() {
        if (executor != null) {
            log.info("{} thread has already started.", this.name);
            return;
        }

        executor = createExecutor();
        // Take a 60,000 ms interval: runs are due at delay, delay + 60,000, and so on. A run that
        // overruns its slot pushes the next one back rather than overlapping it, because there is
        // only one thread.
        executor.scheduleAtFixedRate(this, delayInMillis, intervalInMillis, TimeUnit.MILLISECONDS);
    }

    private ScheduledExecutorService createExecutor() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread result = new Thread(runnable);
            result.setDaemon(true);
            result.setName(this.name);
            return result;
        });
    }

    public synchronized void stop() {
        if (executor == null) {
            log.info("{} thread was never started - nothing to do", this.name);
            return;
        }

        log.info("Stopping {} thread.", this.name);
        executor.shutdown();

        // With a 60,000 ms interval each wait is 70,000 ms, so stop() can block for up to 140,000
        // ms across both stages.
        long waitMillis = intervalInMillis + ADDITIONAL_WAIT_FOR_SHUTDOWN_MILLIS;
        try {
            if (executor.awaitTermination(waitMillis, TimeUnit.MILLISECONDS)) {
                log.info("{} thread shut down cleanly.", this.name);
                executor = null;
                return;
            }

            log.warn("{} thread did not shut down cleanly - interrupting running tasks", this.name);
            // Interrupts the running task; the second wait succeeds only if protectedRun responds
            // to interruption.
            executor.shutdownNow();

            if (executor.awaitTermination(waitMillis, TimeUnit.MILLISECONDS)) {
                log.info("{} thread shut after interrupt.", this.name);
                executor = null;
            } else {
                log.error("{} thread did not shut down after interrupt. It's a daemon thread, so it will die with the JVM.", this.name);
            }
        } catch (InterruptedException e) {
            log.info("Interrupted when waiting for {} thread to shut down. Will stop waiting and restore interrupt status", this.name);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        //It's important to catch all exceptions from the job itself.
        //Otherwise the job will be canceled.
        try {
            // Failures from creating and closing the scope are caught as well as those from
            // protectedRun. recordSuccess is reached only when protectedRun returns normally.
            try (MetricsScope scope = kievMetrics.create(this.name)) {
                protectedRun(scope);
                scope.recordSuccess();
            }
        } catch (Exception e) {
            log.error("Error occurred in a run by {} thread. Next attempt will be in {} millis.", this.name, this.intervalInMillis, e);
        }
    }

    /**
     * Job body, called once per tick on the job thread with that run's scope. An exception thrown
     * here is logged, and the schedule continues.
     */
    protected abstract void protectedRun(MetricsScope rootScope) throws Exception;

    @NonNull
    protected String getName() {
        return name;
    }
}
