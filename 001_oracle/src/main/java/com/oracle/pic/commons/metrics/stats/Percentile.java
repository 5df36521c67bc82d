/*
 * Builds percentile accumulators from a map of ratios to output labels. The constructor rejects
 * bad ratios, and get() gives each Metrics its own DataPointCollection while all of them share the
 * same map. record() adds every value with weight 1, and measureValues() returns one entry per
 * label. Both measure() and copy() throw, so callers must read results through CompositeStats.
 */
package com.oracle.pic.commons.metrics.stats;

import com.oracle.pic.digest.commons.CompactionStrategy;
import com.oracle.pic.digest.commons.DataPointCollection;

import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Supports computing percentiles.
 */
public class Percentile implements Supplier<Measurable> {

    private final Map<Double, String> percentileAndLabel;

    /**
     * Creates a new instance of Percentile.
     *
     * @param percentileAndLabel A map of percentile ratios to label
     */
    public Percentile(Map<Double, String> percentileAndLabel) {
        // Only the keys are checked, and the bounds are inclusive; a percentage written as 95.0
        // instead of 0.95 throws here.
        if (percentileAndLabel.keySet().stream().anyMatch(v -> v < 0.0 || v > 1.0)) {
            throw new IllegalArgumentException("Percentile must be between 0.0 and 1.0, (" + percentileAndLabel + ")");
        }

        this.percentileAndLabel = percentileAndLabel;
    }

    @Override
    public Measurable get() {
        return new Metrics(percentileAndLabel);
    }

    static final class Metrics implements CompositeStats {

        private final Map<Double, String> percentileAndLabel;
        private final DataPointCollection collection = DataPointCollection.create(CompactionStrategy.DEFAULT);

        Metrics(Map<Double, String> percentileAndLabel) {
            this.percentileAndLabel = percentileAndLabel;
        }

        @Override
        public void record(double value, long now) {
            collection.add(value, 1);
        }

        @Override
        public double measure() {
            throw new UnsupportedOperationException("Measure should not be used for CompositeStats");
        }

        @Override
        public Map<String, Double> measureValues() {
            // The result is keyed by label, so two ratios mapped to the same label make
            // Collectors.toMap throw IllegalStateException; for example, {0.5:"p50", 0.99:"p99"}
            // yields the entries p50 and p99.
            return percentileAndLabel.entrySet().stream().collect(Collectors.toMap(
                    Map.Entry::getValue,
                    e -> collection.percentile(e.getKey())
            ));
        }

        @Override
        public Measurable copy() {
            throw new UnsupportedOperationException("Copy is not supported for this metric");
        }
    }
}
