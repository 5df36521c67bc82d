/*
 * Pairs a metric name with its list of observations and renders the pair as a single readable
 * line.
 */
package com.oracle.pic.telemetry.commons.metrics.model;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A pair of a metric and its observations.
 */
public final class TimeSeries {
    private final MetricName metricName;
    private final List<Observation> observations;

    /**
     * Keeps both references as given with no null check, so a null name or list only fails later,
     * with a NullPointerException, when toString runs.
     */
    public TimeSeries(MetricName metricName, List<Observation> observations) {
        this.metricName = metricName;
        this.observations = observations;
    }

    public MetricName getMetricName() {
        return metricName;
    }

    public List<Observation> getObservations() {
        return observations;
    }

    @Override
    public String toString() {
        // Metric cpu with dimension host=a and two observations gives "cpu{host=a} -> first,
        // second"; an empty list leaves nothing after the arrow.
        return metricName.toString() + " -> " +
                observations.stream().map(Observation::toString).collect(Collectors.joining(", "));
    }
}
