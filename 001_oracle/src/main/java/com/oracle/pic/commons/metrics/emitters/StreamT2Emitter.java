/*
 * Runs the BaseT2Emitter batching and per-second compaction with fixed settings and writes the
 * resulting series through a LoggingReporter. One constructor builds that reporter from a writer
 * plus region, availability domain, project, fleet, hostname and log directory; the other takes a
 * ready reporter. Stopping is handed to the reporter.
 */
package com.oracle.pic.commons.metrics.emitters;

import com.oracle.pic.telemetry.commons.metrics.LoggingReporter;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;

import java.io.Writer;
import java.time.Clock;
import java.time.Duration;
import java.util.stream.Stream;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class batches emitted values, aggregates them per second and hands the resulting T2 time series
 * to a {@link LoggingReporter}.
 */
public class StreamT2Emitter extends BaseT2Emitter {
    private static final Logger log = LoggerFactory.getLogger(StreamT2Emitter.class);
    /**
     * These fixed values go to the base constructor as buffer size 5000, batch size 1000, zero
     * retries, one second of buffer time and one millisecond of jitter; callers cannot change
     * them.
     */
    private static final Duration JITTER = Duration.ofMillis(1);
    private static final Duration MAX_BUFFER_TIME = Duration.ofSeconds(1);
    private static final int BATCH_SIZE = 1000;
    private static final int METRICS_BUFFER = 5000;
    private static final int MAX_RETRIES = 0;
    private final LoggingReporter reporter;

    /**
     * Builds a {@link LoggingReporter} that writes to the given writer.
     */
    public StreamT2Emitter(@NonNull Writer writer,
                    Clock clock,
                    String region,
                    String availabilityDomain,
                    String project,
                    String fleet,
                    String hostname,
                    String logdir) {
        this(LoggingReporter.builder()
                .region(region)
                .project(project)
                .fleet(fleet)
                .availabilityDomain(availabilityDomain)
                .hostname(hostname)
                .logdir(logdir)
                .writer(writer)
                .build(),
            clock);
        // Java requires the this(...) call to come first, so this check runs only after the
        // reporter has already been built with the writer.
        if (writer == null) {
            throw new NullPointerException("writer");
        }
    }

    public StreamT2Emitter(LoggingReporter reporter,
                    Clock clock) {
        super(METRICS_BUFFER, BATCH_SIZE, MAX_RETRIES, MAX_BUFFER_TIME, JITTER, clock);
        this.reporter = reporter;
    }
    @Override
    public void publishMetrics(final Stream<MetricTimeSeries> msg) {
        reporter.publishMetrics(msg);
    }
    @Override
    public void stop() {
        reporter.stop();
    }
}
