package com.oracle.pic.commons.metrics.test;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.commons.metrics.emitters.MetricEmitter;
import com.oracle.pic.commons.metrics.metrictypes.CumulativeCounter;
import com.oracle.pic.commons.metrics.metrictypes.DeltaCounter;
import com.oracle.pic.commons.metrics.metrictypes.Timer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiFunction;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.assertj.core.api.Assertions;

/**
 * A test {@link MetricEmitter} that can be used in unit tests.
 * <p>
 * To use, simply inject this emitter in place of your usual emitter and pass it around where it is needed.
 * <p>
 * At some point, use {@link #newAsserter} to create a new {@link MetricsAsserter} to assert the metrics recorded so
 * far. On construction, the asserter will <em>remove</em> all recorded metrics so far, so they will not be
 * double-asserted by multiple calls to {@link #newAsserter}.
 * <p>
 * You can also use {@link #clear} to manually clear all recorded metrics.
 * <p>
 *     <code>
 *         newAsserter().assertThat("foo").wasExactly(1d, 2d);
 *     </code>
 * </p>
 */
@VisibleForTesting
public class RecordingMetricEmitter implements MetricEmitter {

    /**
     * Metrics get saved as this element
     */
    @Value
    @SuppressWarnings("checkstyle:LocalVariableName")
    private static final class Metric {
        /**
         * Metric identity is name, value and dimensions only; the emit timestamp is not kept.
         */
        private final String metric;
        private final Double value;
        /**
         * Null when emitted through emit(String, double), so only a null dimensions expectation
         * matches those entries.
         */
        private final Map<String, String> config;

        /**
         * Failure messages show only name and value with six decimals, e.g. "foo: 2.000000", not
         * dimensions.
         */
        @Override
        public String toString() {
            return String.format("%s: %f", this.metric, this.value);
        }
    }

    /**
     * When these metrics are emitted, they'll be recorded here.
     */
    private final Collection<Metric> metrics = new ConcurrentLinkedQueue<>();

    /**
     * The timing argument is dropped here and in the other overloads; only name, value and
     * dimensions are recorded.
     */
    @Override
    public void emit(String metricName,
                     double value,
                     Instant timing,
                     Map<String, String> config) {
        this.metrics.add(new Metric(metricName, value, config));
    }

    @Override
    public void emit(String metricName, double value) {
        this.metrics.add(new Metric(metricName, value, null));
    }

    @Override
    public void emit(String metricName,
                     DeltaCounter deltaCounter,
                     Instant timing,
                     Map<String, String> config) {
        // Counter values are widened to double so every metric type is asserted with the same
        // double comparisons.
        this.metrics.add(new Metric(metricName, (double) deltaCounter.getValue(), config));
    }

    @Override
    public void emit(String metricName, Timer timer, Instant timing, Map<String, String> config) {
        // Recorded in whole milliseconds, truncated, so a 1.9 ms timer is asserted as 1.0.
        this.metrics.add(new Metric(metricName, (double) timer.getDuration().toMillis(), config));
    }

    @Override
    public void emit(String metricName, CumulativeCounter cumulativeCounter, Instant timing, Map<String, String> config) {
        this.metrics.add(new Metric(metricName, (double) cumulativeCounter.getValue(), config));
    }

    /**
     * Create an asserter over the metrics emitted to this emitter so far. Calling this method will remove these
     * metrics from this emitter.
     */
    public MetricsAsserter newAsserter() {
        return newAsserter(null);
    }

    /**
     * Create an asserter over the metrics emitted to this emitter so far. Calling this method will remove these
     * metrics from this emitter. You can optionally pass a {@code prefix} that will be automatically prepended to
     * every call to {@link MetricsAsserter#assertThat(String)}.
     */
    public MetricsAsserter newAsserter(String prefix) {
        // The asserter copies the entries before the clear, so it keeps them while the emitter
        // starts empty.
        final MetricsAsserter result = new MetricsAsserter(this.metrics, prefix);
        clear();
        return result;
    }

    /**
     * Clear the emitted metrics recording so far
     */
    public void clear() {
        this.metrics.clear();
    }

    /**
     * Verifies that the recorded metrics are as expected.
     */
    public static class MetricsAsserter {
        /**
         * Matched entries are removed from this copy, so each emission can satisfy only one wasX
         * call.
         */
        private List<Metric> metrics;

        private String prefix;

        @SuppressWarnings("checkstyle:HiddenField")
        private MetricsAsserter(@NonNull Collection<Metric> metrics) {
            this(metrics, null);
        }

        @SuppressWarnings("checkstyle:HiddenField")
        private MetricsAsserter(@NonNull Collection<Metric> metrics, String prefix) {
            // Copy constructor to avoid modifying underlying collections
            this.metrics = new ArrayList<>(metrics);
            // A null prefix becomes "" so names are not built as "nullfoo".
            this.prefix = prefix == null ? "" : prefix;
        }

        /**
         * Start an assertion that a specific metric is as expected.
         *
         * @param metric The metric to assert
         * @return A fluent builder that can be used to specify what the metric is expected to be.
         */
        @SuppressWarnings("checkstyle:HiddenField")
        public MetricAsserter assertThat(@NonNull String metric) {
            // The prefix is applied here, e.g. prefix "svc." and metric "foo" assert on "svc.foo".
            return new MetricAsserter(this.prefix + metric);
        }

        /**
         * Builder returned by {@link #assertThat(String)} which can be used to specify the expectations for a metric.
         */
        @RequiredArgsConstructor
        public class MetricAsserter {
            /**
             * The name of the metric being asserted upon.
             */
            private final String metric;

            /**
             * The dimensions for the metric, if set. If this is non-null, the metric's dimensions must exactly match these dimensions.
             */
            private Map<String, String> dimensions;

            /**
             * Assert that the tested metric was emitted exactly ({@code expected.length}) times, with the specified values,
             * in that order.
             */
            public MetricsAsserter wasExactly(double... expected) {
                // Boxed Double equality, so NaN matches NaN but 0.0 does not match -0.0.
                doAssert(Double::equals, "exactly", expected);

                return MetricsAsserter.this;
            }

            /**
             * Assert that the tested metric was emitted exactly ({@code expected.length}) times, where each observed value
             * is greater than or equal to the corresponding value in {@code expected}.
             */
            public MetricsAsserter wasAtLeast(double... expected) {
                doAssert((actual, exception) -> actual >= exception, "at least", expected);

                return MetricsAsserter.this;
            }

            /**
             * Assert that the tested metric was emitted exactly ({@code expected.length}) times, where each observed value
             * is less than or equal to the corresponding value in {@code expected}.
             */
            public MetricsAsserter wasAtMost(double... expected) {
                doAssert((actual, exception) -> actual <= exception, "at most", expected);

                return MetricsAsserter.this;
            }

            /**
             * Assert that the tested metric wasn't emitted ever.
             */
            public MetricsAsserter wasNotEmitted() {
                // With no expected values, the first matching emission fails with a count of 1.
                return wasExactly();
            }

            /**
             * Assert that the tested metric was emitted with the given {@code dimensions}.
             */
            public MetricAsserter withDimensions(Map<String, String> dimensions) {
                // Checks every remaining emission of the metric but removes nothing and does not
                // filter later wasX calls.
                MetricsAsserter.this.metrics.stream()
                        .filter(m -> metric.equals(m.metric))
                        .forEach((Metric m) -> Assertions.assertThat(m.config)
                                .as("Check metric dimensions for %s", metric)
                                .isEqualTo(dimensions));
                return this;
            }

            /**
             * Unlike withDimensions, this filters later wasX calls: emissions with other
             * dimensions are skipped and stay for assertNoMoreMetrics.
             */
            public MetricAsserter withOnlyDimensions(Map<String, String> dimensions) {
                this.dimensions = dimensions;
                return this;
            }

            /**
             * Implementation for all the {@code wasX} assertions. This method will fail if the provided {@code expected}
             * parameters do not satisfy {@code comparator} on the actual metrics emitted.
             */
            private void doAssert(BiFunction<Double, Double, Boolean> comparator,
                                  String failureMessage,
                                  double... expected) {
                // Expected values are consumed in emission order, the order of the shared queue.
                final Iterator<Metric> it = MetricsAsserter.this.metrics.iterator();
                int i = 0;
                while (it.hasNext()) {
                    Metric m = it.next();
                    // A null dimensions filter accepts any dimensions, including null.
                    if (m.getMetric().equals(metric) && (dimensions == null || dimensions.equals(m.getConfig()))) {
                        // Check that we haven't exceeded our maximum for this metric yet
                        if (i == expected.length) {
                            // Assertions.fail throws, so expected[i] below is never read past the
                            // end; e.g. a third emission against two expected values reports 3.
                            failBecauseCardinality(metric, i + 1, expected.length);
                        }

                        // Validate the i'th entry if we haven't already failed
                        double expectedValue = expected[i];
                        // A failing value throws before removal, so the entry stays listed in
                        // later failure messages.
                        if (!comparator.apply(m.getValue(), expectedValue)) {
                            Assertions.fail(String.format("Metric %s[%d] was %f (expected %s %f)",
                                    metric, i, m.getValue(), failureMessage, expectedValue));
                        }

                        // We matched this metric, so remove it from our set of metrics.
                        it.remove();
                        i++;
                    }
                }

                // Too few emissions, e.g. one emission for expected {1, 2}, reports "emitted 1
                // times (expected: 2 times)".
                if (i < expected.length) {
                    failBecauseCardinality(metric, i, expected.length);
                }
            }

            /**
             * Implementation for failing when a metric gets emitted a different number of times than expected.
             */
            private void failBecauseCardinality(String metric, int actualCount, int expectedCount) {
                // The remaining list already excludes entries matched by earlier assertions.
                Assertions.fail(
                        String.format("Metric %s was emitted %d times (expected: %d times). Remaining un-asserted metrics: %s",
                                metric, actualCount, expectedCount, MetricsAsserter.this.metrics));
            }
        }

        /**
         * Assert that the metrics emitter has exhausted all metrics. These metrics must be complete, i.e. all metrics
         * which were asserted on have the exact number of expected values.
         *
         * @param exceptions The names of the metrics that may still be present. Any other remaining metrics will cause a failure.
         */
        public void assertNoMoreMetrics(@NonNull String... exceptions) {
            // Every remaining emission of an excepted name is removed, however many times it was
            // emitted.
            Iterator<Metric> it = this.metrics.iterator();
            while (it.hasNext()) {
                Metric m = it.next();
                for (String exception : exceptions) {
                    // Exception names get the same prefix as assertThat.
                    if ((this.prefix + exception).equals(m.getMetric())) {
                        it.remove();
                        break;
                    }
                }
            }

            // Passes only when nothing is left; with no exceptions, every entry must already have
            // been asserted.
            Assertions.assertThat(this.metrics).isEqualTo(new ArrayList<>());
        }
    }
}
