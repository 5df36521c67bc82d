/*
 * Sends metric time series to a MetricTimeSeriesClient with a PUT and appends the reporter's own
 * failure and retry counters as extra gauge series. send converts each TimeSeries into a
 * MetricTimeSeries, turning millisecond timestamps into seconds, then hands off to publishMetrics.
 * publishMetrics builds one request with the host identity fields and stores a fresh request id in
 * RequestIdHolder and MDC. It calls put with at most one retry, resets both counters once a
 * response arrives, and clears the request id in a finally block. Instances come from the Builder,
 * and the constructor reads the library version from a pom.properties resource on the classpath.
 */
package com.oracle.pic.telemetry.commons.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.exceptions.RestClientTimeoutException;
import com.oracle.pic.commons.rid.RequestIdHolder;
import com.oracle.pic.commons.rid.RequestIdUtils;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;
import com.oracle.pic.telemetry.dianoga.api.MetricTimeSeriesClient;
import com.oracle.pic.telemetry.dianoga.model.DataPointsPerSecond;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;
import com.oracle.pic.telemetry.dianoga.model.Observation;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.glassfish.jersey.message.internal.MessageBodyProviderNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * This is an implementation of {@link MetricReporter} that reports metrics to T2 with a PUT.
 * <p>
 * It keeps track of internal statistics and reports them through the same {@link #publishMetrics(Stream)} method.
 */
public class DianogaReporter implements MetricReporter {

    private static final Logger log = LoggerFactory.getLogger(DianogaReporter.class);

    /**
     * Both counters persist across calls. They are set back to 0 only after a publish gets a
     * response, and getReporterMetrics reports each one only while it is above 0.
     */
    private long numRetransmissions = 0;
    private long numPublishFailed = 0;

    private final MetricTimeSeriesClient t2Client;
    private final String hostname;
    private final String fleet;
    private final String project;
    private final String availabilityDomain;
    private final String faultDomain;
    private final String metricsLibraryVersion;

    private static final String POM_PROPERTIES_PATH =
        "/META-INF/maven/com.oracle.pic.commons/metrics/pom.properties";

    /**
     * Package-private, so callers reach it through Builder.build; no argument is checked here.
     */
    DianogaReporter(MetricTimeSeriesClient t2Client,
                    String project,
                    String fleet,
                    String availabilityDomain,
                    String faultDomain,
                    String hostname) {
        this.t2Client = t2Client;
        this.hostname = hostname;
        this.fleet = fleet;
        this.project = project;
        this.availabilityDomain = availabilityDomain;
        this.faultDomain = faultDomain;

        // If the resource is missing, getResourceAsStream returns null and Properties.load throws,
        // so the catch keeps "Unknown". If the file exists but has no version key, version becomes
        // null and the request id contains "vnull".
        String version = "Unknown";
        try (InputStream stream = getClass().getResourceAsStream(POM_PROPERTIES_PATH)) {
            Properties prop = new Properties();
            prop.load(stream);
            version = prop.getProperty("version");
        } catch (Exception e) {
            log.warn("Could not get the version string of the metrics library {}", e.getMessage());
        }
        metricsLibraryVersion = version;
    }

    public void publishMetrics(Stream<MetricTimeSeries> metrics) {
        try {
            // Reporter metrics are read here, before the put. The counters sent therefore describe
            // earlier publishes, not the one in progress.
            final List<MetricTimeSeries> metricsList = Stream.concat(metrics, getReporterMetrics().stream())
                    .collect(Collectors.toList());

            final PutMetricTimeSeriesRequest request = PutMetricTimeSeriesRequest.builder()
                    .availabilityDomain(availabilityDomain)
                    .faultDomain(faultDomain)
                    .fleet(fleet)
                    .hostname(hostname)
                    .project(project)
                    .metrics(metricsList)
                    .build();
            // For example, project "obj" with version "1.2" gives "obj_metrics_v1.2/<id>/<id>",
            // with two separately generated unique ids.
            String requestId = String.format("%s_metrics_v%s/%s/%s", project, metricsLibraryVersion,
                RequestIdUtils.generateUniqueId(), RequestIdUtils.generateUniqueId());
            // The id is stored in RequestIdHolder and under MDC key "opc-request-id" for the
            // length of this call, so log lines written meanwhile carry it. The finally block
            // removes both on every path.
            RequestIdHolder.set(requestId);
            MDC.put("opc-request-id", requestId);
            PutMetricTimeSeriesResponse response;
            try {
                log.trace("T2 Request: {}", request);
                response = t2Client.put(request);
            } catch (RestClientTimeoutException re) {
                numRetransmissions += 1;
                log.debug("Retry - RestClientTimeoutException", re);
                // retry
                response = t2Client.put(request);
            } catch (RestClientException re) {
                numRetransmissions += 1;
                // Too many requests or possibly some server error
                if (re.getHttpCode() == 429 || re.getHttpCode() >= 500) {
                    log.debug("Retry - {}", re.getHttpCode(), re);

                    // Give a small break
                    try {
                        // If the sleep is interrupted, the pause is cut short and the retry below
                        // still runs.
                        Thread.sleep(300);
                    } catch (InterruptedException ie) {
                        log.trace("Sleep interrupted", ie);
                    }

                    // retry
                    response = t2Client.put(request);
                } else {
                    throw re;
                }
            }
            // A partial failure is only logged. The publish still counts as successful, and the
            // counters below are still reset.
            if (response.getFailedCount() != null && response.getFailedCount() > 0) {
                log.warn("Failed data points {}. Successful data points {}: {}",
                    response.getFailedCount(),
                    response.getSuccessCount(),
                    response.getMessage());
            }
            // This is reached only when a response came back from the first attempt or the single
            // retry.
            numRetransmissions = 0;
            numPublishFailed = 0;
        } catch (final RestClientException clientException) {
            numPublishFailed += 1;
            if (clientException.getCause() instanceof
                MessageBodyProviderNotFoundException) {
                log.error("Failed to report metrics: httpCode = {}",
                    clientException.getHttpCode());
                return;
            }
            throw clientException;
        } catch (RuntimeException e) {
            numPublishFailed += 1;
            throw e;
        } finally {
            RequestIdHolder.remove();
            MDC.clear();
        }
    }

    @Override
    public void send(List<TimeSeries> timeSeries) {
        // The stream is lazy, so convert runs inside publishMetrics when it collects. An exception
        // from conversion is therefore counted as a failed publish.
        publishMetrics(timeSeries.stream()
                .map(ts -> convert(ts)));
    }

    /**
     * Collect the reporter's own publishing statistics and prepare to publish them to T2.
     *
     * @return a list of {@link MetricTimeSeries} containing metrics related to {@link DianogaReporter}
     */
    List<MetricTimeSeries> getReporterMetrics() {
        // The list is empty when both counters are 0. Otherwise each non-zero counter becomes one
        // series with a single data point: the current epoch second, the counter value and a count
        // of 1.
        final ArrayList<MetricTimeSeries> systemMetrics = new ArrayList<>();

        if (numPublishFailed > 0) {
            systemMetrics.add(createMetricTimeSeries("T2Metrics.publishFailed",
                    Collections.singletonList(new DataPointsPerSecond(System.currentTimeMillis() / 1000L,
                            Collections.singletonList(new Observation(Double.valueOf(numPublishFailed), 1L))))));
        }

        if (numRetransmissions > 0) {
            systemMetrics.add(createMetricTimeSeries("T2Metrics.countRetransmissions",
                    Collections.singletonList(new DataPointsPerSecond(System.currentTimeMillis() / 1000L,
                            Collections.singletonList(new Observation(Double.valueOf(numRetransmissions), 1L))))));
        }

        return systemMetrics;
    }

    /**
     * Every series built here is a "gauge" and has no config dimensions.
     */
    @VisibleForTesting
    static MetricTimeSeries createMetricTimeSeries(String name, List<DataPointsPerSecond> series) {
        return MetricTimeSeries.builder()
                .metricType("gauge")
                .name(name)
                .series(series)
                .build();
    }

    /**
     * Each observation becomes its own DataPointsPerSecond, with its timestamp divided by 1000 and
     * its int count widened to long. For example, observations at 1500 ms and 1900 ms both map to
     * second 1, as two separate entries.
     */
    static MetricTimeSeries convert(TimeSeries timeSeries) {
        return MetricTimeSeries.builder()
                .name(timeSeries.getMetricName().getName())
                .metricType("gauge")
                .config(timeSeries.getMetricName().getDimensions())
                .series(timeSeries.getObservations().stream()
                        .map(ob -> new DataPointsPerSecond(ob.getTimestamp() / 1000L,
                                Collections.singletonList(new Observation(ob.getValue(), (long) ob.getCount()))))
                        .collect(Collectors.toList()))
                .build();
    }

    public static Builder builder() {
        return new DianogaReporter.Builder();
    }

    /**
     * Setters only store values. Anything left unset reaches the constructor as null.
     */
    public static class Builder {
        private MetricTimeSeriesClient t2Client;
        private String project;
        private String fleet;
        private String availabilityDomain;
        private String faultDomain;
        private String hostname;

        Builder() {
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

        public DianogaReporter build() {
            return new DianogaReporter(t2Client, project, fleet, availabilityDomain, faultDomain, hostname);
        }

        @Override
        public String toString() {
            return "DianogaReporter.Builder(t2Client=" + t2Client + ", project=" + project + ", fleet=" + fleet
                    + ", availabilityDomain=" + availabilityDomain + ", faultDomain=" + faultDomain + ", hostname="
                    + hostname + ")";
        }
    }
}
