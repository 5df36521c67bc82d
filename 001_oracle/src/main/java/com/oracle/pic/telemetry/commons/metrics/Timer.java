package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.metrics.model.MetricName;

import java.io.Closeable;

/**
 * A timer that can be used to measure how long a process took.
 */
public class Timer implements Closeable {

    private final MetricName metricName;
    /**
     * Taken from the monotonic clock at construction, so changes to the wall clock do not affect
     * the measured duration.
     */
    private final long nanoTime;

    Timer(MetricName metricName) {
        this.metricName = metricName;
        this.nanoTime = System.nanoTime();
    }

    /**
     * The amount of time since this object was created.
     *
     * @return the number of milliseconds
     */
    public long time() {
        // Integer division truncates. For example, 1,999,999 ns elapsed reports 1 ms.
        return (System.nanoTime() - this.nanoTime) / 1_000_000L;
    }

    /**
     * Emits the elapsed time in milliseconds to the metric.
     */
    @Override
    public void close() {
        // Emits on every call, so closing twice records two values.
        Metrics.emit(metricName, time());
    }
}
