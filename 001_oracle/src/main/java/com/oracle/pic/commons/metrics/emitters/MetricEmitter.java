/*
 * Defines the emit calls a metric backend accepts: untimed values, gauges, timers, cumulative
 * counters and delta counters, plus start and stop hooks that do nothing by default. Implementers
 * supply five abstract methods; the remaining overloads are defaults that convert or fill in
 * arguments and delegate to them.
 */
package com.oracle.pic.commons.metrics.emitters;

import com.oracle.pic.commons.metrics.metrictypes.CumulativeCounter;
import com.oracle.pic.commons.metrics.metrictypes.DeltaCounter;
import com.oracle.pic.commons.metrics.metrictypes.Timer;

import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.stream.IntStream;

public interface MetricEmitter {
    default void start() {
    }

    default void stop() {
    }

    /**
     * Long values are widened to double, which loses precision above 2^53.
     */
    default void emit(String metric, long value) {
        emit(metric, (double) value);
    }

    void emit(String metric, double value);

    default void emit(String metric, double value, int count, Instant timing, Map<String, String> config) {
        // Repeats the single-value gauge emit count times; a count of zero or below emits nothing.
        IntStream.range(0, count).forEach(x -> emit(metric, value, timing, config));
    }

    void emit(String metric, double value, Instant timing, Map<String, String> config);

    default void emit(String metric, double value, Instant timing) {
        // The no-dimension forms pass an immutable empty map as the config.
        emit(metric, value, timing, Collections.emptyMap());
    }

    void emit(String metric, Timer timer, Instant timing, Map<String, String> config);

    default void emit(String metric, Timer timer, Instant timing) {
        emit(metric, timer, timing, Collections.emptyMap());
    }

    void emit(String metric, CumulativeCounter cumulativeCounter, Instant timing, Map<String, String> config);

    default void emit(String metric, CumulativeCounter cumulativeCounter, Instant timing) {
        emit(metric, cumulativeCounter, timing, Collections.emptyMap());
    }

    void emit(String metric, DeltaCounter deltaCounter, Instant timing, Map<String, String> config);

    default void emit(String metric, DeltaCounter deltaCounter, Instant timing) {
        emit(metric, deltaCounter, timing, Collections.emptyMap());
    }
}
