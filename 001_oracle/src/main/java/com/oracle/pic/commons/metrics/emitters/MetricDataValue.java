/*
 * Immutable Lombok value for one buffered emission; the config field holds the dimensions.
 */
package com.oracle.pic.commons.metrics.emitters;

import java.util.Map;

import lombok.Value;

/**
 * One emitted value waiting in an {@link AsyncEmitter} buffer: the metric type, the metric name, the
 * timestamp in epoch milliseconds, the value and the dimensions it was emitted with.
 *
 * @param <E> the value type
 */
@Value
public class MetricDataValue<E> {
    String metricType;
    String name;
    long timestamp;
    E value;
    Map<String, String> config;
}
