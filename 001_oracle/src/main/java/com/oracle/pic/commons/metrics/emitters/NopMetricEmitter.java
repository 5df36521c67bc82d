/*
 * Accepts every MetricEmitter call and discards it. All five abstract methods have empty bodies,
 * and the defaults, including start and stop, either route to these or do nothing themselves, so
 * no call has any effect. It fits wherever an emitter is required but no metrics should go out.
 */
package com.oracle.pic.commons.metrics.emitters;

import com.oracle.pic.commons.metrics.metrictypes.CumulativeCounter;
import com.oracle.pic.commons.metrics.metrictypes.DeltaCounter;
import com.oracle.pic.commons.metrics.metrictypes.Timer;

import java.time.Instant;
import java.util.Map;

/**
 * Do-nothing implementation of the MetricEmitter interface.
 */
public class NopMetricEmitter implements MetricEmitter {
    @Override
    public void emit(String metric, double value) {
    }

    @Override
    public void emit(String metric, double value, Instant instant, Map<String, String> config) {
    }

    @Override
    public void emit(String metricName, DeltaCounter deltaCounter, Instant timing,
                     Map<String, String> additionalDimensions) {

    }

    @Override
    public void emit(String metricName, Timer timer, Instant timing, Map<String, String> additionalDimensions) {

    }

    @Override
    public void emit(String metricName, CumulativeCounter cumulativeCounter, Instant timing,
                     Map<String, String> additionalDimensions) {

    }
}
