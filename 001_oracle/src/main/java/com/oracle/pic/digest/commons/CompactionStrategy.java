package com.oracle.pic.digest.commons;

/**
 * How a {@link DataPointCollection} compacts the points added to it.
 */
public enum CompactionStrategy {
    /**
     * Keeps the distribution: points are merged into t-digest centroids, equal values first.
     */
    DEFAULT,
    /**
     * Keeps only the total: one point whose value and count are the sums of all points.
     */
    SUM,
    /**
     * Keeps the edges of a cumulative series: the first and the last point added.
     */
    CUMULATIVE_EDGE
}
