/*
 * Writes metrics as JSON documents, one per line, to a supplied Writer, and on construction keeps
 * a metadata file describing this host in logdir. publishMetrics converts MetricTimeSeries into
 * TimeSeries and passes them to send, which serializes each one with a shared Jackson
 * ObjectMapper. The constructor compares the metadata file with the given region, availability
 * domain, project, fleet and hostname, and rewrites it only when it differs or cannot be read.
 * stop closes the writer; PrintWriter raises no exception on later writes, so lines sent after
 * that are lost.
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
import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingReporter implements MetricReporter {
    private static final Logger log = LoggerFactory.getLogger(LoggingReporter.class);
    /**
     * Name of the metadata file used for stream metrics
     */
    static final String METRIC_METADATA_FILENAME = "metric-log-tap.metadata";
    /**
     * PrintWriter never throws IOException; write errors show only through checkError.
     */
    private final PrintWriter writer;
    private final ObjectMapper mapper = new ObjectMapper();
    public static final String schema_version = "1.0";

    LoggingReporter(@NonNull Writer writer, String region, String availabilityDomain, String project,
                    String fleet, String hostname, String logdir) {
        // Jackson will not close streams or writers it is handed, so closing stays under this
        // class's control.
        mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
        // Null and empty values are left out of both the metric lines and the metadata file. A
        // null region is absent from the file and reads back as null, so the equality check in
        // initializeMetadata still matches.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        this.writer = new PrintWriter(writer);
        // This call comes after the mapper is configured, because reading and writing the metadata
        // use that mapper.
        initializeMetadata(region, availabilityDomain, project, fleet, hostname, logdir);
    }

    @Override
    public void publishMetrics(Stream<MetricTimeSeries> metrics) {
        // The whole stream is collected before anything is written.
        this.send(metrics.map(LoggingReporter::convert).collect(Collectors.toList()));
    }

    @Override
    public void send(List<TimeSeries> metrics) {
        metrics.forEach(metric -> {
            try {
                // Each document is printed on its own line. A metric
                // that fails to serialize is logged and skipped, and the rest are still written.
                this.writer.println(this.mapper.writeValueAsString(metric));
            } catch (JsonProcessingException e) {
                LoggingReporter.log.error("Failed to write a metric", e);
            }
        });
        // The writer is flushed once per batch, after all lines have been printed.
        this.writer.flush();
    }

    @Override
    public void stop() {
        this.writer.close();
    }

    /**
     * Initialize a metadata file for metrics streamed to T2
     */
    private void initializeMetadata(String region, String availabilityDomain, String project,
                                    String fleet, String hostname, String logdir) {
        MetricMetadata newMetricMetadata = new MetricMetadata(region, availabilityDomain, project,
                fleet, hostname);

        // A null logdir is concatenated as the text "null", giving the relative path
        // "null/metric-log-tap.metadata".
        String mdFilename = logdir + "/" + METRIC_METADATA_FILENAME;

        try {
            // A missing, unreadable or malformed file throws IOException (JsonProcessingException
            // is a subtype), and the catch rewrites it.
            byte[] jsonMetricMetadata = Files.readAllBytes(Paths.get(mdFilename));
            MetricMetadata existingMetricMetadata =
                    this.mapper.readValue(jsonMetricMetadata, MetricMetadata.class);
            // The Lombok-generated equals compares all five fields, so a matching file is left
            // untouched.
            if (!newMetricMetadata.equals(existingMetricMetadata)) {
                log.info("Metadata for metric stream emitter has changed, updating metadata file");
                createNewMetadataFile(region, availabilityDomain, project, fleet, hostname, mdFilename);
            }
        } catch (IOException e) {
            log.debug("No stream metric metadata file found, creating a new one", e);
            createNewMetadataFile(region, availabilityDomain, project, fleet, hostname, mdFilename);
        }
    }

    private void createNewMetadataFile(String region, String availabilityDomain, String project, String fleet,
                                       String hostname, String mdFilename) {
        MetricMetadata metricMetadata = new MetricMetadata(region, availabilityDomain, project, fleet,
                hostname);
        try {
            // Replaces the whole file. A failure is only logged, and construction still succeeds.
            this.mapper.writeValue(new File(mdFilename), metricMetadata);

        } catch (IOException e) {
            log.error("Unable to create metadata file for the StreamT2Emitter. " +
                    "Metric will not be uploaded to T2!", e);
        }
    }

    /**
     * Represents the metadata of metrics.
     */
    @Value
    static class MetricMetadata {
        private final String region;
        private final String availabilityDomain;
        private final String project;
        private final String fleet;
        private final String hostname;

        /**
         * Lets Jackson build this immutable class through its constructor, matching JSON property
         * names to the parameters in this order.
         */
        @ConstructorProperties({"region", "availabilityDomain", "project", "fleet", "hostname"})
        public MetricMetadata(String region, String availabilityDomain, String project, String fleet, String hostname) {
            this.region = region;
            this.availabilityDomain = availabilityDomain;
            this.project = project;
            this.fleet = fleet;
            this.hostname = hostname;
        }
    }

    public static LoggingReporter.Builder builder() {
        return new LoggingReporter.Builder();
    }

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

        /**
         * A null writer is rejected here, at builder time. Every other field may stay null.
         */
        public LoggingReporter.Builder writer(@NonNull Writer writer) {
            if (writer == null) {
                throw new NullPointerException("writer is marked non-null but is null");
            } else {
                this.writer = writer;
                return this;
            }
        }

        public LoggingReporter.Builder region(String region) {
            this.region = region;
            return this;
        }

        public LoggingReporter.Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            return this;
        }

        public LoggingReporter.Builder project(String project) {
            this.project = project;
            return this;
        }

        public LoggingReporter.Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }

        public LoggingReporter.Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public LoggingReporter.Builder logdir(String logdir) {
            this.logdir = logdir;
            return this;
        }

        public LoggingReporter build() {
            return new LoggingReporter(this.writer, this.region, this.availabilityDomain,
                    this.project, this.fleet, this.hostname, this.logdir);
        }

        public String toString() {
            return "LoggingReporter.Builder(writer=" + this.writer + ", region=" + this.region +
                    ", availabilityDomain=" + this.availabilityDomain + ", project=" + this.project + ", fleet=" +
                    this.fleet + ", hostname=" + this.hostname + ", logdir=" + this.logdir + ")";
        }
    }

    /**
     * Each value in each per-second point becomes one Observation, with the second multiplied by
     * 1000 to get milliseconds; second 2 with two values yields two observations at 2000 ms. The
     * Long count is narrowed with intValue, and a null config becomes an empty map.
     */
    static TimeSeries convert(MetricTimeSeries timeSeries) {
        List<Observation> observations = timeSeries.getSeries().stream()
                .flatMap(dpps -> dpps.getValues().stream()
                        .map(o -> new Observation(dpps.getSecond() * 1000, o.getValue(), o.getCount().intValue())))
                .collect(Collectors.toList());

        MetricName metricName = MetricName.of(timeSeries.getName(),
                timeSeries.getConfig() == null ? Collections.emptyMap() : timeSeries.getConfig());

        return new TimeSeries(metricName, observations);
    }
}
