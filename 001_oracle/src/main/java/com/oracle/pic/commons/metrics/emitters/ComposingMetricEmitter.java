/*
 * Fans each MetricEmitter call out to a fixed array of emitters, in array order. The timed emit
 * overloads and stop catch and log failures per emitter, so one failing backend does not keep the
 * others from receiving the call. Start and the plain emit let an exception propagate and skip the
 * emitters after it. Overloads not overridden here, such as the count or no-dimension forms, go
 * through the interface defaults and so end up in these loops.
 */
package com.oracle.pic.commons.metrics.emitters;

import com.oracle.pic.commons.metrics.metrictypes.CumulativeCounter;
import com.oracle.pic.commons.metrics.metrictypes.DeltaCounter;
import com.oracle.pic.commons.metrics.metrictypes.Timer;

import java.time.Instant;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A composite class that delegates MetricEmitter calls to other MetricsEmitters
 *
 * This is used in order to emit metrics to multiple backends simultaneously.
 */
public class ComposingMetricEmitter implements MetricEmitter {
    private static final Logger log = LoggerFactory.getLogger(ComposingMetricEmitter.class);
    private final MetricEmitter[] emitters;

    /**
     * The varargs array is stored as passed, with no copy; with no arguments every call does
     * nothing.
     */
    public ComposingMetricEmitter(MetricEmitter... emitters) {
        this.emitters = emitters;
    }

    @Override
    public void start() {
        for (MetricEmitter emitter : emitters) {
            emitter.start();
        }
    }

    @Override
    public void stop() {
        for (MetricEmitter emitter : emitters) {
            // Each emitter's stop is attempted even if an earlier one threw.
            try {
                emitter.stop();
            } catch (RuntimeException ex) {
                log.error("Exception stopping emitter {}", emitter.getClass().getName(), ex);
            }
        }
    }

    @Override
    public void emit(String metric, double value) {
        for (MetricEmitter emitter : emitters) {
            emitter.emit(metric, value);
        }
    }

    @Override
    public void emit(String metric, DeltaCounter deltaCounter, Instant timing, Map<String, String> config) {
        for (MetricEmitter emitter : emitters) {
            try {
                emitter.emit(metric, deltaCounter, timing, config);
            }  catch (Exception e) {
                log.error("Exception sending metrics: ", e);
            }
        }
    }

    @Override
    public void emit(String metric, Timer timer, Instant timing, Map<String, String> config) {
        for (MetricEmitter emitter : emitters) {
            try {
                emitter.emit(metric, timer, timing, config);
            }  catch (Exception e) {
                log.error("Exception sending metrics: ", e);
            }
        }
    }

    @Override
    public void emit(String metric, CumulativeCounter cumulativeCounter, Instant timing, Map<String, String> config) {
        for (MetricEmitter emitter : emitters) {
            try {
                emitter.emit(metric, cumulativeCounter, timing, config);
            }  catch (Exception e) {
                log.error("Exception sending metrics: ", e);
            }
        }
    }

    @Override
    public void emit(String metric, double value, Instant instant, Map<String, String> config) {
        for (MetricEmitter emitter : emitters) {
            try {
                // The default count-based emit arrives here once per repetition, so each emitter
                // receives count separate calls rather than one.
                emitter.emit(metric, value, instant, config);
            }  catch (Exception e) {
                log.error("Exception sending metrics: ", e);
            }
        }
    }
}
