package com.oracle.pic.telemetry.overlay.metrics;

import com.oracle.pic.telemetry.commons.metrics.MetricReporter;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;

import java.util.function.Predicate;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * A ReporterConfig is a pair of (Predicate, Reporter).
 * Given a TimeSeries Predicate will allow us to route it to a Reporter.
 */
@Value
@EqualsAndHashCode
@ToString
public class ReporterConfig {

    /**
     * DelegateReporter tests configs in order; this predicate decides whether a series goes to
     * this reporter.
     */
    private final Predicate<TimeSeries> predicate;

    /**
     * Stopped by DelegateReporter.stop along with every other configured reporter.
     */
    private final MetricReporter reporter;
}
