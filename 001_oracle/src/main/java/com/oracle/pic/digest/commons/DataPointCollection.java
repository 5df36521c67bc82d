/*
 * Accumulates weighted values and reports them in the compacted form chosen at creation. Every add
 * feeds a t-digest and also records the first point, the last point and running totals, so
 * points() can answer for any strategy from the same state. The add, points and percentile methods
 * synchronize on the collection. A stream collector builds collections directly from data points
 * and merges partial results by re-adding the other collection's compacted points.
 */
package com.oracle.pic.digest.commons;

import com.oracle.pic.telemetry.commons.TDigest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * Collects data points and compacts them according to a {@link CompactionStrategy}.
 */
public final class DataPointCollection {

    private final CompactionStrategy strategy;
    private final TDigest digest = new TDigest();
    private DataPoint first;
    private DataPoint last;
    private double sum;
    private long count;

    private DataPointCollection(CompactionStrategy strategy) {
        this.strategy = strategy;
    }

    public static DataPointCollection create(CompactionStrategy strategy) {
        return new DataPointCollection(strategy);
    }

    /**
     * Collects data points into a collection compacted with the given strategy.
     */
    public static Collector<DataPoint, ?, DataPointCollection> collector(CompactionStrategy strategy) {
        // Parallel streams merge partial collections through addAll, which re-adds the other
        // side's compacted output rather than its raw points.
        return Collector.of(() -> create(strategy),
                (collection, dp) -> collection.add(dp.getValue(), dp.getCount()),
                DataPointCollection::addAll);
    }

    public synchronized DataPointCollection add(double value, int count) {
        DataPoint dp = new DataPoint(value, count);
        // Only the first add sets first, and every add overwrites last, so CUMULATIVE_EDGE sees
        // the earliest and the latest point.
        if (first == null) {
            first = dp;
        }
        last = dp;
        sum += value;
        this.count += count;
        digest.add(value, count);
        return this;
    }

    private DataPointCollection addAll(DataPointCollection other) {
        other.points().forEach(dp -> add(dp.getValue(), dp.getCount()));
        return this;
    }

    /**
     * The compacted points.
     */
    public synchronized Stream<DataPoint> points() {
        // An empty collection yields no points under every strategy, never a zero-valued point.
        if (first == null) {
            return Stream.empty();
        }
        switch (strategy) {
            case SUM:
                return Stream.of(new DataPoint(sum, (int) count));
            case CUMULATIVE_EDGE:
                // After a single add, first and last are the same object, so one point is returned
                // instead of a duplicate.
                return first == last ? Stream.of(first) : Stream.of(first, last);
            default:
                List<DataPoint> centroids = new ArrayList<>();
                digest.centroids((value, n) -> centroids.add(new DataPoint(value, n)));
                return centroids.stream();
        }
    }

    /**
     * The value at the given ratio (0.5 is the median) of all points added, NaN when empty.
     */
    public synchronized double percentile(double ratio) {
        return digest.quantile(ratio);
    }
}
