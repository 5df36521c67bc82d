/*
 * Runs the BaseT2Emitter batching and per-second compaction and publishes the resulting series
 * through a DianogaReporter backed by a MetricTimeSeriesClient. The emitter can be built from a
 * client and host identity, from a ready reporter, or through the nested Builder. The Builder also
 * accepts a fault domain and builds the reporter itself when none is given. All buffering and
 * retry settings are passed unchanged to the base class.
 */
package com.oracle.pic.commons.metrics.emitters;

import com.oracle.pic.telemetry.commons.metrics.DianogaReporter;
import com.oracle.pic.telemetry.dianoga.api.MetricTimeSeriesClient;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;

import java.time.Clock;
import java.time.Duration;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class batches emitted values, aggregates them per second and hands the resulting T2 time series
 * to a {@link DianogaReporter}.
 */
public class TimeSeriesT2Emitter extends BaseT2Emitter {
    private static final Logger log = LoggerFactory.getLogger(TimeSeriesT2Emitter.class);
    private final DianogaReporter reporter;

    /**
     * This path builds the reporter without a fault domain; only the Builder sets one.
     */
    public TimeSeriesT2Emitter(MetricTimeSeriesClient t2Client,
                               String fleet,
                               String project,
                               String availabilityDomain,
                               String hostname,
                               int maxMetricsToBuffer,
                               int desiredBatchSize,
                               int maxRetries,
                               Duration maxBufferTime,
                               Duration maxJitter,
                               Clock clock) {
        this(DianogaReporter.builder()
                .project(project)
                .fleet(fleet)
                .availabilityDomain(availabilityDomain)
                .hostname(hostname)
                .t2Client(t2Client)
                .build(),
            maxMetricsToBuffer, desiredBatchSize, maxRetries, maxBufferTime, maxJitter, clock);
    }

    public TimeSeriesT2Emitter(DianogaReporter reporter,
                    int maxMetricsToBuffer,
                    int desiredBatchSize,
                    int maxRetries,
                    Duration maxBufferTime,
                    Duration maxJitter,
                    Clock clock) {
        super(maxMetricsToBuffer, desiredBatchSize, maxRetries, maxBufferTime, maxJitter, clock);
        this.reporter = reporter;
    }
    /**
     * Unlike StreamT2Emitter, stop is not overridden, so shutdown follows the inherited behaviour
     * and the reporter is not stopped from this class.
     */
    @Override
    public void publishMetrics(final Stream<MetricTimeSeries> msg) {
        reporter.publishMetrics(msg);
    }
    /**
     * Collects settings for an emitter. Numeric settings default to 0 and the durations to null
     * unless set, and the clock defaults to the system UTC clock; no setter checks its argument.
     */
    public static class Builder {
        private DianogaReporter reporter;
        private MetricTimeSeriesClient t2Client;
        private String fleet;
        private String project;
        private String availabilityDomain;
        private String faultDomain;
        private String hostname;
        private int maxMetricsToBuffer;
        private int desiredBatchSize;
        private int maxRetries;
        private Duration maxBufferTime;
        private Duration maxJitter;
        /**
         * Replaced by whatever clock(...) receives, including null.
         */
        private Clock clock = Clock.systemUTC();

        /**
         * A reporter set here takes precedence: build then ignores t2Client, project, fleet,
         * availabilityDomain, faultDomain and hostname.
         */
        public Builder reporter(DianogaReporter reporter) {
            this.reporter = reporter;
            return this;
        }

        public Builder t2Client(MetricTimeSeriesClient t2Client) {
            this.t2Client = t2Client;
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            return this;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }

        public Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            return this;
        }

        public Builder faultDomain(String faultDomain) {
            this.faultDomain = faultDomain;
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder maxMetricsToBuffer(int maxMetricsToBuffer) {
            this.maxMetricsToBuffer = maxMetricsToBuffer;
            return this;
        }

        public Builder desiredBatchSize(int desiredBatchSize) {
            this.desiredBatchSize = desiredBatchSize;
            return this;
        }

        public Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder maxBufferTime(Duration maxBufferTime) {
            this.maxBufferTime = maxBufferTime;
            return this;
        }

        public Builder maxJitter(Duration maxJitter) {
            this.maxJitter = maxJitter;
            return this;
        }

        public Builder clock(Clock clock) {
            this.clock = clock;
            return this;
        }


        /**
         * The built reporter is stored back in the Builder, so a second build reuses that same
         * reporter and ignores identity fields changed in between. For example, build, then
         * fleet("b"), then build again yields two emitters sharing the first reporter, still with
         * the first fleet.
         */
        public TimeSeriesT2Emitter build() {
            if (this.reporter == null) {
                this.reporter = DianogaReporter.builder()
                        .project(this.project)
                        .fleet(this.fleet)
                        .availabilityDomain(this.availabilityDomain)
                        .faultDomain(this.faultDomain)
                        .hostname(this.hostname)
                        .t2Client(this.t2Client)
                        .build();
            }
            return new TimeSeriesT2Emitter(
                this.reporter,
                this.maxMetricsToBuffer,
                this.desiredBatchSize,
                this.maxRetries,
                this.maxBufferTime,
                this.maxJitter,
                this.clock
            );
        }
    }

    /**
     * Returns a fresh Builder with only the clock preset.
     */
    public static Builder builder() {
        return new Builder();
    }
}
