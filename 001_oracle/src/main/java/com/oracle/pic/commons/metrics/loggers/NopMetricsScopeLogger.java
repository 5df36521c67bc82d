package com.oracle.pic.commons.metrics.loggers;

import com.oracle.pic.commons.metrics.MetricsScope;

/**
 * Empty implementation of MetricsScopeLogger, do nothing when log is called.
 */
public class NopMetricsScopeLogger implements MetricsScopeLogger {

    /**
     * Discards the scope, so nothing is written.
     */
    @Override
    public void log(MetricsScope metricsScope) {
    }

    @Override
    public void validatePrefix(String prefix) {
    }

    @Override
    public String escape(String value) {
        // Returns the value unchanged; no escaping is applied.
        return value;
    }
}
