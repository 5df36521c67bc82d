package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;

import java.util.List;

/**
 * Contract for sending metrics.
 */
public interface MetricReporter {

    /**
     * Each call hands over one whole batch; error handling is up to each implementation.
     */
    void send(List<TimeSeries> timeSeries);

    /**
     * Stop the reporter and release any resources. Default implementation does nothing.
     */
    default void stop(){}
}
