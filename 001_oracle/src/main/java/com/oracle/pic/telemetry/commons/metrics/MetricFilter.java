package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;

import java.util.List;

/**
 * Provides a means to drop or rename elements from a collected batch of metrics -
 * very simple and limited in its ability to actually change anything.
 */
public interface MetricFilter {

    /**
     * Returns a filtered list - lists are not guaranteed to be mutable.
     *
     * @param metrics All metrics in this list will be filtered.
     */
    List<TimeSeries> apply(List<TimeSeries> metrics);
}
