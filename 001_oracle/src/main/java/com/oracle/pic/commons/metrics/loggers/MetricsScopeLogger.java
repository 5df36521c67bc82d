package com.oracle.pic.commons.metrics.loggers;

import com.oracle.pic.commons.metrics.MetricsScope;

/**
 * Interface to define a logger that handles MetricsScope, called from publishers.
 *
 * We often need to change the format and escape the text to put in logger file according to need.
 */
public interface MetricsScopeLogger {

    /**
     * Logs a MetricsScope to logger.
     * @param metricsScope The MetricsScope to be logged.
     */
    void log(MetricsScope metricsScope);

    /**
     * Validates a prefix to make sure it's valid to be a log prefix.
     * @param prefix The prefix to validate
     */
    void validatePrefix(String prefix);

    /**
     * Escape the string for output
     * @param value The value to be logged
     * @return the escaped text
     */
    String escape(String value);

}
