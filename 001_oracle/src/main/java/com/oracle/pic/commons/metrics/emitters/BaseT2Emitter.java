/*
 * Turns each typed emit call into a DataPoint tagged with a T2 metric type, metric name,
 * millisecond timestamp and dimension map, and hands it to put from AsyncEmitter. When the base
 * class calls doFlush with a buffered list, the points are grouped by type, then by name plus
 * dimensions, then by epoch second. Each second's points are compacted with the strategy chosen
 * for the type and turned into Observations. The result reaches publishMetrics, which subclasses
 * implement, as a lazy stream of MetricTimeSeries.
 */
package com.oracle.pic.commons.metrics.emitters;

import com.oracle.pic.commons.metrics.metrictypes.CumulativeCounter;
import com.oracle.pic.commons.metrics.metrictypes.DeltaCounter;
import com.oracle.pic.commons.metrics.metrictypes.Timer;
import com.oracle.pic.digest.commons.CompactionStrategy;
import com.oracle.pic.digest.commons.DataPoint;
import com.oracle.pic.digest.commons.DataPointCollection;
import com.oracle.pic.telemetry.dianoga.model.DataPointsPerSecond;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;
import com.oracle.pic.telemetry.dianoga.model.Observation;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Value;

/**
 * This class batches emitted values as {@link DataPoint}s.
 * On flush, the values are grouped by: the T2 metric type, metric name and dimensions, and timestamp second.
 * The values of each second are compacted according to the metric type and then handed to
 * {@link #publishMetrics(Stream)} as T2 time series.
 */
abstract class BaseT2Emitter extends AsyncEmitter<DataPoint> {
    /**
     * These four strings are both the metric type written into each MetricTimeSeries and the key
     * getStrategy switches on, so a new type needs a case there or it falls to DEFAULT.
     */
    static final String GAUGE = "gauge";
    static final String TIMER = "timer";
    static final String CUMULATIVE_COUNTER = "cumulative_counter";
    static final String DELTA_COUNTER = "delta_counter";

    BaseT2Emitter(int maxMetricsToBuffer,
                  int desiredBatchSize,
                  int maxRetries,
                  Duration maxBufferTime,
                  Duration maxJitter,
                  Clock clock) {
        super(maxMetricsToBuffer, desiredBatchSize, maxRetries, maxBufferTime, maxJitter, clock);
    }

    @Override
    public void emit(String metric, double value, int count, Instant timing, Map<String, String> config) {
        // The count is stored on a single DataPoint rather than repeating the emit, so a value of
        // 2.0 with count 3 buffers one point with count 3.
        put(new MetricDataValue<>(GAUGE, metric, timing.toEpochMilli(), new DataPoint(value, count), config));
    }

    @Override
    public void emit(String metric, double value, Instant timing, Map<String, String> config) {
        put(new MetricDataValue<>(GAUGE, metric, timing.toEpochMilli(), new DataPoint(value, 1), config));
    }

    @Override
    public void emit(String metric, Timer timer, Instant timing, Map<String, String> config) {
        // Average milliseconds per unit of work, computed in floating point: a 500 ms timer with a
        // unit count of 4 gives 125.0.
        put(new MetricDataValue<>(TIMER, metric, timing.toEpochMilli(),
                new DataPoint((double) timer.getDuration().toMillis() / timer.getUowCount(), 1), config));
    }

    @Override
    public void emit(String metric, CumulativeCounter counter, Instant timing, Map<String, String> config) {
        // Cumulative counters carry their running value with count 1; the CUMULATIVE_EDGE strategy
        // chosen for this type does the per-second compaction.
        put(new MetricDataValue<>(CUMULATIVE_COUNTER, metric, timing.toEpochMilli(),
                new DataPoint(counter.getValue(), 1), config));
    }

    @Override
    public void emit(String metric, DeltaCounter deltaCounter, Instant timing, Map<String, String> config) {
        // The delta counter's unit-of-work count becomes the point's count, narrowed to int by the
        // cast.
        put(new MetricDataValue<>(DELTA_COUNTER, metric, timing.toEpochMilli(),
                new DataPoint(deltaCounter.getValue(), (int) deltaCounter.getUowCount()), config));
    }

    @Override
    protected void doFlush(List<MetricDataValue<DataPoint>> datapoints) {
        // The three nested groupingBy calls run eagerly here, but the mapping, filtering and
        // compaction after them run only when publishMetrics consumes the stream. Integer division
        // turns milliseconds into seconds, so timestamps 1000 and 1999 share second 1 while 2000
        // starts second 2. Points with a count of zero or less are dropped before compaction.
        // Seconds left with no observations and series left with no seconds are then removed, so
        // publishMetrics never sees empty entries.
        final Stream<MetricTimeSeries> metrics = datapoints
                .stream()
                .collect(Collectors.groupingBy(MetricDataValue::getMetricType,
                        Collectors.groupingBy(v -> new NameAndConfig(v.getName(), v.getConfig()),
                                Collectors.groupingBy(v -> v.getTimestamp() / 1000L)
                        )
                ))
                .entrySet()
                .stream()
                .flatMap(typedEntry -> typedEntry.getValue()
                        .entrySet()
                        .stream()
                        .map(namedEntry -> new MetricTimeSeries(
                                namedEntry.getKey().getName(),
                                typedEntry.getKey(),
                                namedEntry.getKey().getConfig(),
                                namedEntry.getValue()
                                        .entrySet()
                                        .stream()
                                        .map(secondEntry -> new DataPointsPerSecond(
                                                secondEntry.getKey(),
                                                secondEntry.getValue()
                                                        .stream()
                                                        .map(MetricDataValue::getValue)
                                                        .filter(dp -> dp.getCount() > 0)
                                                        .collect(
                                                                DataPointCollection.collector(
                                                                        getStrategy(typedEntry.getKey())
                                                                )
                                                        )
                                                        .points()
                                                        .map(dp -> new Observation(dp.getValue(),
                                                                (long) dp.getCount()))
                                                        .collect(Collectors.toList())
                                        ))
                                        .filter(ps -> ps.getValues().size() > 0)
                                        .collect(Collectors.toList())
                        ))
                )
                .filter(mt -> mt.getSeries().size() > 0);
        // Because the stream is lazy, an implementation that never iterates it publishes nothing,
        // and any exception from compaction is thrown while publishMetrics iterates rather than
        // here.
        publishMetrics(metrics);
    }

    /**
     * Called once per doFlush with every non-empty series of that flush, even when the stream
     * turns out to be empty.
     */
    protected abstract void publishMetrics(final Stream<MetricTimeSeries> msg);

    /**
     * Delta counters get SUM and cumulative counters get CUMULATIVE_EDGE; gauges, timers and any
     * unknown type string get DEFAULT.
     */
    private CompactionStrategy getStrategy(String type) {
        switch (type) {
            case DELTA_COUNTER:
                return CompactionStrategy.SUM;
            case CUMULATIVE_COUNTER:
                return CompactionStrategy.CUMULATIVE_EDGE;
            default:
                return CompactionStrategy.DEFAULT;
        }
    }

    @Value
    private static class NameAndConfig {
        private final String name;
        private final Map<String, String> config;
    }
}
