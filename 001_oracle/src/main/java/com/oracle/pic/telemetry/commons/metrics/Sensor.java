/*
 * Aggregates values locally in fixed time windows and reports each window once it has closed.
 * record drops unusable values, finds or creates the bucket for the window ending at or after the
 * time, and forwards the value to the parent sensor. Creating a bucket schedules the sensor with
 * Metrics five seconds after that window ends. When the worker reaches that time it calls measure,
 * which turns every closed bucket into observations and removes it. The settings made through the
 * builder methods decide which bucket kind is created: digest, single value or simple summary.
 */
package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.TDigest;
import com.oracle.pic.telemetry.commons.metrics.model.MetricName;
import com.oracle.pic.telemetry.commons.metrics.model.Observation;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.DoubleAccumulator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Sensor {

    /**
     * Buckets keyed by window end time. The map is concurrent so record can run on many threads
     * while measure removes closed windows.
     */
    private final ConcurrentSkipListMap<Long, Bucket> store = new ConcurrentSkipListMap<>();

    @Getter(AccessLevel.PACKAGE)
    private final MetricName metricName;

    private final Sensor parent;

    /**
     * One minute by default. Changing it later puts new keys on the new grid while existing
     * buckets keep their keys.
     */
    private long windowSizeMillis = Duration.ofMinutes(1).toMillis();

    /**
     * A value above zero selects DigestBucket and wins over singleValue.
     */
    private int compression = -1;

    private AggregationType aggregationType;

    Sensor(MetricName metricName, Sensor parent) {
        this.metricName = metricName;
        this.parent = parent;
    }

    /**
     * The settings are read only when a new bucket is created, so they affect windows opened after
     * the call.
     */
    public Sensor useDigest(int compression) {
        this.compression = compression;
        return this;
    }

    public Sensor singleValue(AggregationType aggregationType) {
        this.aggregationType = aggregationType;
        return this;
    }

    public Sensor timeWindow(Duration windowSize) {
        windowSizeMillis = windowSize.toMillis();
        return this;
    }

    public void record() {
        record(System.currentTimeMillis(), 1., 1);
    }

    public void record(double value) {
        record(System.currentTimeMillis(), value, 1);
    }

    public void record(double value, int count) {
        record(System.currentTimeMillis(), value, count);
    }

    /**
     * Returns without scheduling anything when the count is not positive or the value is NaN or
     * infinite.
     */
    @SuppressWarnings("CyclomaticComplexity")
    public void record(long now, double value, int count) {
        if (count <= 0 || Double.isNaN(value) || !Double.isFinite(value)) {
            return;
        }
        if (log.isTraceEnabled()) {
            log.trace("Sensor = {} -> {}", metricName, new Observation(now, value, count));
        }
        // Window end: with a one-minute window, 61_000 rounds up to 120_000, while 60_000 stays
        // 60_000.
        long rounded = roundUp(now);
        // The plain get skips computeIfAbsent, and its scheduling, once the window exists.
        Bucket bucket = store.get(rounded);
        if (bucket == null) {
            bucket = store.computeIfAbsent(rounded, x -> {
                // Due five seconds after the window ends. The worker's threshold is a whole second
                // and must exceed the key, so the 120_000 window is measured from threshold
                // 126_000.
                Metrics.schedule(this, rounded + 5000);
                if (compression > 0) {
                    return new DigestBucket(compression);
                } else if (aggregationType != null) {
                    return new SingleValueBucket(aggregationType);
                } else {
                    return new SimpleBucket();
                }
            });
        }
        // Round the timestamp of the observation up to the next whole second.
        long timestamp = (now + 999) / 1000 * 1000;
        // For example, 61_001 is stored as 62_000, inside the 120_000 window.
        bucket.record(timestamp, value, count);
        // The parent gets the raw time and applies its own window and bucket kind, so every sensor
        // up the chain receives the value.
        if (parent != null) {
            parent.record(now, value, count);
        }
    }

    /**
     * Long.MAX_VALUE, used by the worker's final flush, takes every bucket, which also keeps
     * roundUp from overflowing. Otherwise it takes windows ending before roundUp(timestamp): at
     * 126_000 with one-minute windows that is every key below 180_000.
     */
    Stream<TimeSeries> measure(long timestamp) {
        Map<Long, Bucket> closedBuckets = (timestamp == Long.MAX_VALUE)
                ? store
                : store.subMap(0L, roundUp(timestamp));
        List<Observation> observations = closedBuckets.values()
                .stream()
                .flatMap(Bucket::compute)
                .collect(Collectors.toList());
        // Clearing through the view removes these buckets from store, so each window is reported
        // once. A later value for the same window opens a new bucket and schedules again.
        closedBuckets.clear();
        if (observations.isEmpty()) {
            return Stream.empty();
        }
        TimeSeries series = new TimeSeries(metricName, observations);
        if (log.isTraceEnabled()) {
            log.trace("Measure = {}", series);
        }
        return Stream.of(series);
    }

    /**
     * Ceiling of time to a multiple of windowSizeMillis.
     */
    private long roundUp(long time) {
        return ((time + windowSizeMillis - 1) / windowSizeMillis) * windowSizeMillis;
    }

    /**
     * Read by SingleValueBucket; Last is served by its default branch.
     */
    public enum AggregationType {
        Sum,
        Max,
        Min,
        Average,
        Last
    }

    /**
     * Accumulator for one window: record feeds it, and measure calls compute once before dropping
     * it.
     */
    private interface Bucket {

        void record(long timestamp, double value, int count);

        Stream<Observation> compute();
    }

    /**
     * Keeps the earliest and latest observations exact and feeds every other value into a t-digest
     * with the given compression.
     */
    static final class DigestBucket implements Bucket {

        private final TDigest digest;

        /**
         * Holds zero, one or two observations, ordered by timestamp.
         */
        private AtomicReference<Observation[]> edge = new AtomicReference<>(new Observation[0]);

        DigestBucket(int compression) {
            this.digest = new TDigest(compression);
        }

        @Override
        public synchronized void record(long timestamp, double value, int count) {
            // A value later than the latest edge, or earlier than the earliest, replaces that edge
            // and pushes the old one into the digest. A value between the edges, or equal to
            // either, goes into the digest. For example, seconds 62, 65, 63 in that order leave
            // edges 62 and 65 and put 63 in the digest.
            edge.updateAndGet(arr -> {
                switch (arr.length) {
                    case 0:
                        return new Observation[]{
                                new Observation(timestamp, value, count)};
                    case 1:
                        if (timestamp < arr[0].getTimestamp()) {
                            return new Observation[]{
                                    new Observation(timestamp, value, count), arr[0]};
                        } else {
                            return new Observation[]{
                                    arr[0], new Observation(timestamp, value, count)};
                        }
                    default:
                        if (timestamp > arr[1].getTimestamp()) {
                            digest.add(arr[1].getValue(), arr[1].getCount());
                            return new Observation[]{
                                    arr[0], new Observation(timestamp, value, count)};
                        } else if (timestamp < arr[0].getTimestamp()) {
                            digest.add(arr[0].getValue(), arr[0].getCount());
                            return new Observation[]{
                                    new Observation(timestamp, value, count), arr[1]};
                        } else {
                            digest.add(value, count);
                            return arr;
                        }
                }
            });
        }

        /**
         * Digest centroids are stamped at the midpoint of the two edge times, for example 63_500
         * for edges 62_000 and 65_000, and follow the edges in the output.
         */
        @Override
        public Stream<Observation> compute() {
            Observation[] edge = this.edge.get();
            long timestamp = (edge.length == 1)
                    ? edge[0].getTimestamp()
                    : (edge[0].getTimestamp() + edge[1].getTimestamp()) / 2;
            List<Observation> dataPoints = new ArrayList<>(Arrays.asList(edge));
            digest.centroids((value, count) -> {
                dataPoints.add(new Observation(timestamp, value, count));
            });
            return dataPoints.stream();
        }
    }

    /**
     * Keeps the same two exact edges as DigestBucket but reduces every other value to min, max,
     * sum and count. compute expands these into at most three observations that keep the total
     * count and sum.
     */
    static final class SimpleBucket implements Bucket {
        private DoubleAccumulator min = new DoubleAccumulator(Math::min, Double.POSITIVE_INFINITY);
        private DoubleAccumulator max = new DoubleAccumulator(Math::max, Double.NEGATIVE_INFINITY);
        private DoubleAccumulator sum = new DoubleAccumulator(Double::sum, 0);
        private AtomicInteger count = new AtomicInteger();
        private AtomicReference<Observation[]> edge = new AtomicReference<>(new Observation[0]);

        @Override
        public synchronized void record(long timestamp, double value, int count) {
            edge.updateAndGet(arr -> {
                switch (arr.length) {
                    case 0:
                        return new Observation[]{
                                new Observation(timestamp, value, count)};
                    case 1:
                        if (timestamp < arr[0].getTimestamp()) {
                            return new Observation[]{
                                    new Observation(timestamp, value, count), arr[0]};
                        } else {
                            return new Observation[]{
                                    arr[0], new Observation(timestamp, value, count)};
                        }
                    default:
                        if (timestamp > arr[1].getTimestamp()) {
                            aggregate(arr[1].getValue(), arr[1].getCount());
                            return new Observation[]{
                                    arr[0], new Observation(timestamp, value, count)};
                        } else if (timestamp < arr[0].getTimestamp()) {
                            aggregate(arr[0].getValue(), arr[0].getCount());
                            return new Observation[]{
                                    new Observation(timestamp, value, count), arr[1]};
                        } else {
                            aggregate(value, count);
                            return arr;
                        }
                }
            });
        }

        /**
         * min and max ignore the count, while sum weights the value by it.
         */
        private void aggregate(double value, int count) {
            max.accumulate(value);
            min.accumulate(value);
            sum.accumulate(value * count);
            this.count.addAndGet(count);
        }

        @Override
        @SuppressWarnings("LineLength")
        public Stream<Observation> compute() {
            Observation[] edge = this.edge.get();
            int countValue = this.count.intValue();
            // Nothing was recorded between the edges, so only the edges are reported.
            if (countValue == 0) {
                return Arrays.stream(edge);
            }
            long timestamp = (edge.length == 1)
                    ? edge[0].getTimestamp()
                    : (edge[0].getTimestamp() + edge[1].getTimestamp()) / 2;
            double maxValue = max.doubleValue();
            double minValue = min.doubleValue();
            double sumValue = this.sum.doubleValue();

            // All middle values are equal, so one observation carries the whole count.
            if (Double.compare(maxValue, minValue) == 0) {
                return Stream.concat(Arrays.stream(edge),
                        Stream.of(new Observation(timestamp, maxValue, countValue)));
            } else if (countValue == 2) {
                return Stream.concat(Arrays.stream(edge),
                        Stream.of(new Observation(timestamp, minValue, 1), new Observation(timestamp, maxValue, 1)));
            } else {
                // With a zero minimum, the sum is split into as many max values as fit, one
                // remainder and zeros for the rest. Middle values 0, 5, 5, 3 give count 4 and sum
                // 13. Two 5s are taken, leaving 3, so the output is (5, 2), (3, 1), (0, 1).
                if (minValue == 0) {
                    double sum = sumValue;
                    int count = countValue - 2;
                    while (count > 0 && sum >= maxValue) {
                        sum -= maxValue;
                        count -= 1;
                    }
                    if (sum > 0) {
                        return Stream.concat(Arrays.stream(edge),
                                Stream.of(new Observation(timestamp, maxValue, countValue - count - 2),
                                        new Observation(timestamp, sum, 1),
                                        new Observation(timestamp, 0, count + 1)));
                    } else {
                        // The sum was used up exactly, so only max values and zeros remain.
                        return Stream.concat(Arrays.stream(edge),
                                Stream.of(new Observation(timestamp, maxValue, countValue - count - 2),
                                        new Observation(timestamp, 0, count + 2)));
                    }
                } else {
                    // Min and max once each, plus the mean of the rest for the remaining count.
                    // For example, 1, 2, 3, 10 give (1, 1), (10, 1), (2.5, 2).
                    return Stream.concat(Arrays.stream(edge),
                            Stream.of(new Observation(timestamp, minValue, 1),
                                    new Observation(timestamp, maxValue, 1),
                                    new Observation(timestamp, (sumValue - minValue - maxValue) / (countValue - 2), countValue - 2)));
                }
            }
        }
    }

    /**
     * Reduces a window to one observation chosen by the aggregation type, stamped with the time of
     * the latest record call.
     */
    static final class SingleValueBucket implements Bucket {

        private final AggregationType aggregationType;

        private final DoubleAccumulator min = new DoubleAccumulator(Math::min, Double.POSITIVE_INFINITY);
        private final DoubleAccumulator max = new DoubleAccumulator(Math::max, Double.NEGATIVE_INFINITY);
        private final DoubleAccumulator sum = new DoubleAccumulator(Double::sum, 0);

        private final AtomicInteger count = new AtomicInteger();

        private long timestamp;

        private double lastValue;

        SingleValueBucket(AggregationType aggregationType) {
            this.aggregationType = aggregationType;
        }

        @Override
        public void record(long timestamp, double value, int count) {
            max.accumulate(value);
            min.accumulate(value);
            // sum is weighted by count, so Sum and Average account for it; Max, Min and Last
            // ignore the count.
            sum.accumulate(value * count);
            this.count.addAndGet(count);
            this.lastValue = value;
            this.timestamp = timestamp;
        }

        @Override
        public Stream<Observation> compute() {
            switch (aggregationType) {
                case Sum:
                    return Stream.of(new Observation(timestamp, sum.doubleValue(), 1));
                case Max:
                    return Stream.of(new Observation(timestamp, max.doubleValue(), 1));
                case Min:
                    return Stream.of(new Observation(timestamp, min.doubleValue(), 1));
                case Average:
                    // Sum over total count: 2 with count 3 and 5 with count 1 give 11 / 4 = 2.75.
                    return Stream.of(new Observation(timestamp, sum.doubleValue() / count.intValue(), 1));
                // Last falls here and reports the value from the latest record call.
                default:
                    return Stream.of(new Observation(timestamp, lastValue, 1));
            }
        }
    }
}
