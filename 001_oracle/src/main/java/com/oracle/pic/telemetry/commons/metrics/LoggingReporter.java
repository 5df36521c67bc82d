/*
 * Writes metrics to a caller-supplied Writer as one JSON object per line. It also keeps a metadata
 * file in the log directory that records region, availability domain, project, fleet and hostname.
 * The constructor sets up the shared ObjectMapper, wraps the writer, and then compares the
 * metadata file with the current values, rewriting it when it is different, missing or unreadable.
 * publishMetrics turns MetricTimeSeries back into TimeSeries, with seconds becoming milliseconds,
 * before send serializes them. stop closes the writer.
 */
package com.oracle.pic.telemetry.commons.metrics;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.telemetry.commons.metrics.model.MetricName;
import com.oracle.pic.telemetry.commons.metrics.model.Observation;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;

import java.beans.ConstructorProperties;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This is an implementation of {@link MetricReporter} that writes metrics as JSON to a {@link PrintWriter}
 * and keeps a metadata file describing the emitter in the log directory.
 *
 */
public class LoggingReporter implements MetricReporter {
    private static final Logger log = LoggerFactory.getLogger(LoggingReporter.class);
    static final String METRIC_METADATA_FILENAME = "metric-log-tap.metadata";
    private PrintWriter writer;
    /**
     * One mapper serves both the metric lines and the metadata file, so the settings made in the
     * constructor apply to both.
     */
    private ObjectMapper mapper = new ObjectMapper();
    public static final String schema_version = "1.0";

    /**
     * A null writer fails with a NullPointerException naming "writer" before any metadata file
     * work begins.
     */
    LoggingReporter(@NonNull Writer writer,
                    String region,
                    String availabilityDomain,
                    String project,
                    String fleet,
                    String hostname,
                    String logdir) {
        mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
        // With NON_EMPTY, null strings and empty maps are left out of the JSON. A metric with no
        // dimensions, for example, is written without a dimensions field.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        if (writer == null) {
            throw new NullPointerException("writer");
        }
        this.writer = new PrintWriter(writer);
        // Metadata work runs during construction, so build touches the file system.
        initializeMetadata(region,
                availabilityDomain,
                project,
                fleet,
                hostname,
                logdir);
    }

    public void publishMetrics(Stream<MetricTimeSeries> metrics) {
        send(metrics.map(LoggingReporter::convert).collect(Collectors.toList()));
    }

    @Override
    public void send(List<TimeSeries> metrics) {
        // A metric that fails to serialize is logged and skipped, and the rest of the list is
        // still written. The flush runs once, after the whole list.
        metrics.forEach((m) -> {
            try {
                // Each record is written as one JSON object per line.
                writer.println(mapper.writeValueAsString(m));
            } catch (JsonProcessingException e) {
                log.error("Failed to write a metric", e);
            }
        });
        writer.flush();
    }

    @Override
    public void stop() {
        // Closing the PrintWriter also closes the Writer it wraps.
        this.writer.close();
    }

    /*
    Check to see if the metadata still matches the info previously stored and either re-write if it does not
    or write a new metadata file if no readable file exists.
     */
    private void initializeMetadata(String region, String availabilityDomain, String project, String fleet, String hostname, String logdir) {
        MetricMetadata newMetricMetadata = new MetricMetadata(region, availabilityDomain, project, fleet, hostname);
        // For example, logdir "/var/log/app" gives "/var/log/app/metric-log-tap.metadata". A null
        // logdir is appended as the text "null".
        String mdFilename = new StringBuilder().append(logdir).append("/").append(METRIC_METADATA_FILENAME).toString();
        try {
            byte[] jsonMetricMetadata = Files.readAllBytes(Paths.get(mdFilename));
            MetricMetadata existingMetricMetadata = mapper.readValue(jsonMetricMetadata, MetricMetadata.class);
            // Equality is the value-based equals that lombok generates over all five fields. When
            // they match, the file is left untouched.
            if (!newMetricMetadata.equals(existingMetricMetadata)) {
                log.info("Metadata for metric stream emitter has changed, updating metadata file");
                createNewMetadataFile(region, availabilityDomain, project, fleet, hostname, mdFilename);
            }
        } catch (IOException e) {
            log.debug("No stream metric metadata file found, creating a new one");
            createNewMetadataFile(region, availabilityDomain, project, fleet, hostname, mdFilename);
        }
    }

    /*
    Write a JSON-serialized MetricMetadata object to a file
     */
    private void createNewMetadataFile(String region, String availabilityDomain, String project, String fleet, String hostname, String mdFilename) {
        MetricMetadata metricMetadata = new MetricMetadata(region, availabilityDomain, project, fleet, hostname);
        try {
            // A write failure is only logged. Construction still succeeds and metrics are still
            // written to the writer.
            mapper.writeValue(new File(mdFilename), metricMetadata);
        } catch (IOException e) {
            log.error("Unable to create metadata file for the StreamT2Emitter. Metric will not be uploaded to T2!");
        }
    }

    /**
     * A DataPointsPerSecond holding N values yields N observations, all stamped second × 1000. For
     * example, second 1700 with two values gives two observations at 1700000 ms. Counts are
     * narrowed from Long with intValue, and a null config becomes an empty dimension map.
     */
    static TimeSeries convert(MetricTimeSeries timeSeries) {
        List<Observation> observations = timeSeries.getSeries().stream()
                .flatMap(dpps -> dpps.getValues().stream().map(o -> new Observation(dpps.getSecond() * 1000L, o.getValue(), o.getCount().intValue())))
                .collect(Collectors.toList());
        final MetricName metricName =
                MetricName.of(timeSeries.getName(),
                        timeSeries.getConfig() == null ? Collections.emptyMap() : timeSeries.getConfig());
        return new TimeSeries(metricName, observations);
    }

    public static Builder builder() {
        return new LoggingReporter.Builder();
    }

    /**
     * Setters do no checks. An unset writer makes build throw the NullPointerException from the
     * constructor.
     */
    public static class Builder {
        private Writer writer;
        private String region;
        private String availabilityDomain;
        private String project;
        private String fleet;
        private String hostname;
        private String logdir;

        Builder() {
        }

        public Builder writer(Writer writer) {
            this.writer = writer;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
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

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder logdir(String logdir) {
            this.logdir = logdir;
            return this;
        }

        public LoggingReporter build() {
            return new LoggingReporter(writer, region, availabilityDomain, project, fleet, hostname, logdir);
        }

        @Override
        public String toString() {
            return "LoggingReporter.Builder(writer=" + writer + ", region=" + region + ", availabilityDomain="
                    + availabilityDomain + ", project=" + project + ", fleet=" + fleet + ", hostname=" + hostname
                    + ", logdir=" + logdir + ")";
        }
    }

    /**
     * The lombok value class supplies the getters and equals that initializeMetadata relies on.
     * The ConstructorProperties names let Jackson pass the JSON fields to the constructor when it
     * reads the file back.
     */
    @lombok.Value
    static final class MetricMetadata {
        private final String region;
        private final String availabilityDomain;
        private final String project;
        private final String fleet;
        private final String hostname;

        @ConstructorProperties({"region", "availabilityDomain", "project", "fleet", "hostname"})
        public MetricMetadata(String region, String availabilityDomain, String project, String fleet, String hostname) {
            this.region = region;
            this.availabilityDomain = availabilityDomain;
            this.project = project;
            this.fleet = fleet;
            this.hostname = hostname;
        }
    }
}
