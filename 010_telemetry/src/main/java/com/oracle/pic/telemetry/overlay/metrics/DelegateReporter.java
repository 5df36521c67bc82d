package com.oracle.pic.telemetry.overlay.metrics;

import com.oracle.pic.telemetry.commons.metrics.MetricReporter;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.NonNull;

/**
 * Routes each time series to the first ReporterConfig whose predicate accepts it and hands each
 * reporter its share. With several configs the reporters run in parallel on a private pool, and
 * send() blocks until all have finished.
 */
public class DelegateReporter implements MetricReporter {

    private static final int MAX_THREAD_SIZE = 2;

    private final List<ReporterConfig> reporterConfigs;

    private volatile ForkJoinPool executionPool;

    public static class Builder {
        private final List<ReporterConfig> reporterConfigs = new ArrayList<>();

        public Builder addConfig(ReporterConfig config) {
            reporterConfigs.add(config);
            return this;
        }

        public DelegateReporter build() {
            return new DelegateReporter(reporterConfigs);
        }

        /**
         * Check this before build(): with no configs the constructor asks ForkJoinPool for
         * parallelism 0, which throws IllegalArgumentException.
         */
        public boolean isEmpty() {
            return reporterConfigs.isEmpty();
        }
    }

    private DelegateReporter(@NonNull final List<ReporterConfig> reporterConfigs) {
        this.reporterConfigs = reporterConfigs;
        if (reporterConfigs.size() == 1) {
            // only one reporter, no need for initialize pool
            this.executionPool = null;
        } else {
            // At most two threads: for example, three configs give min(2, 3) = 2 workers.
            this.executionPool = new ForkJoinPool(Math.min(MAX_THREAD_SIZE, reporterConfigs.size()));
        }
    }

    @Override
    public void send(final List<TimeSeries> series) {
        if (executionPool == null) {
            // The single reporter gets the series its predicate accepts, and is called even when
            // that list is empty.
            reporterConfigs.get(0).getReporter()
                    .send(series.stream().filter(reporterConfigs.get(0).getPredicate()).collect(Collectors.toList()));
            return;
        }

        // index of the first reporter whose predicate matches each series, -1 if none; unmatched series are skipped
        int[] assignments = series.stream().mapToInt(data -> IntStream.range(0, reporterConfigs.size())
                .filter(i -> reporterConfigs.get(i).getPredicate().test(data))
                .findFirst()
                .orElse(-1)).toArray();

        // Running the parallel stream inside submit keeps its work in this pool, and join() waits
        // and rethrows failures. For example, configs [A, B] with s0 matching only B and s1
        // matching both give assignments [1, 0], so A receives s1 and B receives s0.
        executionPool.submit(() ->
                IntStream.range(0, reporterConfigs.size())
                        .parallel()
                        .forEach(reporterIdx -> {
                            MetricReporter reporter = reporterConfigs.get(reporterIdx).getReporter();
                            List<TimeSeries> target = IntStream.range(0, assignments.length)
                                    .filter(i -> assignments[i] == reporterIdx)
                                    .mapToObj(series::get)
                                    .collect(Collectors.toList());
                            // Reporters with no assigned series are not called.
                            if (!target.isEmpty()) {
                                reporter.send(target);
                            }
                        })).join();
    }

    @Override
    public void stop() {
        reporterConfigs.forEach(reporterConfig -> reporterConfig.getReporter().stop());
    }
}
