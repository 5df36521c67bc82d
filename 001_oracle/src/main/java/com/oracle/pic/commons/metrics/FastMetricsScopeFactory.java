package com.oracle.pic.commons.metrics;

import com.oracle.pic.commons.metrics.clock.PeriodicClock;
import com.oracle.pic.commons.metrics.emitters.MetricEmitter;
import com.oracle.pic.commons.metrics.loggers.MetricsScopeLogger;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;
import com.oracle.pic.commons.metrics.validators.NullNameValidator;

/**
 * Same as {@link DefaultMetricsScopeFactory} but skips name validation and uses a periodic clock.
 * This is an internal API.
 */
public class FastMetricsScopeFactory extends DefaultMetricsScopeFactory {
    public FastMetricsScopeFactory(MetricEmitter emitter, MetricsScopeLogger logger, MetricsAssociationStrategy associationStrategy, MetricsNamingStrategy namingStrategy) {
        // Metric names reach the emitter unchecked, and times come from PeriodicClock instead of
        // the UTC system clock.
        super(emitter, logger, associationStrategy, namingStrategy, new NullNameValidator(), new PeriodicClock());
    }
}
