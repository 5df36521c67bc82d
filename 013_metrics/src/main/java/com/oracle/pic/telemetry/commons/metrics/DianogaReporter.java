/*
 * Sends batches of metric time series to a remote time-series service through
 * MetricTimeSeriesClient, and tags each batch with this host's project, fleet, availability
 * domain, fault domain and hostname. send converts TimeSeries into MetricTimeSeries and hands them
 * to publishMetrics. publishMetrics adds the reporter's own health gauges, builds the put request
 * and tags the call with a fresh request id, then retries once on a timeout, 429 or 5xx. Two
 * counters persist across calls, one for retransmissions and one for failed publishes. They are
 * reported as gauges on the next publish and reset to zero only after a call returns a response.
 */
package com.oracle.pic.telemetry.commons.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.bmc.model.BmcException;
import com.oracle.pic.commons.rid.RequestIdHolder;
import com.oracle.pic.commons.rid.RequestIdUtils;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;
import com.oracle.pic.telemetry.dianoga.MetricTimeSeriesClient;
import com.oracle.pic.telemetry.dianoga.model.DataPointsPerSecond;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;
import com.oracle.pic.telemetry.dianoga.model.Observation;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.requests.MetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.responses.MetricTimeSeriesResponse;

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

public class DianogaReporter implements MetricReporter {

    private static final Logger log = LoggerFactory.getLogger(DianogaReporter.class);

    private final MetricTimeSeriesClient t2Client;

    /**
     * Counts retries made since the last publish that got a response. It is reported as the
     * T2Metrics.countRetransmissions gauge while above zero.
     */
    private long numRetransmissions = 0;
    /**
     * Counts publishMetrics calls that ended in an exception since the last response. It is
     * reported as the T2Metrics.publishFailed gauge while above zero.
     */
    private long numPublishFailed = 0;

    private final String hostname;
    private final String fleet;
    private final String project;
    private final String availabilityDomain;
    private final String faultDomain;

    /**
     * Comes from the packaged pom.properties, or stays "Unknown" when loading fails. It is
     * embedded in every request id.
     */
    private final String metricsLibraryVersion;

    private static final String POM_PROPERTIES_PATH = "/META-INF/maven/com.oracle.pic.commons/metrics/pom.properties";

    DianogaReporter(MetricTimeSeriesClient t2Client, String project, String fleet,
                    String availabilityDomain, String faultDomain, String hostname) {
        this.t2Client = t2Client;
        this.hostname = hostname;
        this.fleet = fleet;
        this.project = project;
        this.availabilityDomain = availabilityDomain;
        this.faultDomain = faultDomain;
        // If the resource is absent, getResourceAsStream yields null and Properties.load throws,
        // so the catch keeps "Unknown". If the file loads but has no version key, getProperty
        // returns null and null is stored.
        String version = "Unknown";
        try (InputStream is = this.getClass().getResourceAsStream(POM_PROPERTIES_PATH)) {
            Properties prop = new Properties();
            prop.load(is);
            version = prop.getProperty("version");
        } catch (Exception e) {
            log.warn("Could not get the version string of the metrics library {}",
                    e.getMessage());
        }
        this.metricsLibraryVersion = version;
    }

    @Override
    public void publishMetrics(Stream<MetricTimeSeries> metrics) {
        try {
            // The caller's stream is consumed here, so it cannot be reused. The health gauges go
            // after the caller's metrics and carry counts from earlier calls, so a failure is
            // reported on the next publish.
            List<MetricTimeSeries> metricsList = Stream.concat(metrics, getReporterMetrics().stream())
                    .collect(Collectors.toList());

            final PutMetricTimeSeriesRequest request = PutMetricTimeSeriesRequest.builder()
                    .availabilityDomain(availabilityDomain)
                    .faultDomain(this.faultDomain)
                    .fleet(fleet)
                    .hostname(hostname)
                    .project(project)
                    .metrics(metricsList)
                    .build();

            final MetricTimeSeriesRequest metricTimeSeriesRequest = MetricTimeSeriesRequest.builder()
                    .putMetricTimeSeriesRequest(request)
                    .build();

            // The request id joins the project, "_metrics_v", the library version and two unique
            // ids with "/". For project "p" and version "1.2" it gives "p_metrics_v1.2/<id>/<id>".
            String requestId = String.format("%s_metrics_v%s/%s/%s", project,
                    metricsLibraryVersion, RequestIdUtils.generateUniqueId(), RequestIdUtils.generateUniqueId());
            // The id is placed in both RequestIdHolder and the logging MDC so the client call and
            // log lines carry it. The finally block clears both, so the id does not stay on this
            // thread for later work.
            RequestIdHolder.set(requestId);
            MDC.put("opc-request-id", requestId);
            MetricTimeSeriesResponse response;
            try {
                log.trace("T2 Request: {}", request);
                response = t2Client.metricTimeSeries(metricTimeSeriesRequest);
            } catch (BmcException e) {
                // A timeout gets one immediate retry with no pause. If that retry also throws, the
                // exception goes to the outer catch blocks.
                if (e.isTimeout()) {
                    // Retry once on timeout exception
                    numRetransmissions++;
                    log.debug("Retry - RestClientTimeoutException {}", e.isTimeout());
                    response = t2Client.metricTimeSeries(metricTimeSeriesRequest);
                } else {
                    // This counter rises for every non-timeout error, whether or not it is
                    // retried. An error that is rethrown is also counted as a failed publish by
                    // the outer catch.
                    numRetransmissions++;
                    // A 429 or any status of 500 and above gets one retry after a 300 ms pause.
                    // Any other status, such as 400, is rethrown without a retry.
                    if (e.getStatusCode() == 429 || e.getStatusCode() >= 500) {
                        log.debug("Retry - {}", e.getStatusCode(), e);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException ie) {
                            // An interrupted pause is only logged, and the retry below still runs.
                            log.trace("Sleep interrupted", ie);
                        }
                        response = t2Client.metricTimeSeries(metricTimeSeriesRequest);
                    } else {
                        throw e;
                    }
                }
            }
            // failedCount may be null, so it is checked before comparing. A partial failure is
            // only logged: it does not count as a failed publish, and the counters below are still
            // reset.
            if (response.getPutMetricTimeSeriesResponse().getFailedCount() != null
                    && response.getPutMetricTimeSeriesResponse().getFailedCount() > 0) {
                log.warn("Failed data points {}. Successful data points {}: {}",
                        response.getPutMetricTimeSeriesResponse().getFailedCount(),
                        response.getPutMetricTimeSeriesResponse().getSuccessCount(),
                        response.getPutMetricTimeSeriesResponse().getMessage());
            }
            // This point is reached only once some call returned a response, so counters already
            // sent in this batch start again from zero.
            numRetransmissions = 0;
            numPublishFailed = 0;
        } catch (BmcException clientException) {
            numPublishFailed++;
            // Both branches increment numPublishFailed. A cause of
            // MessageBodyProviderNotFoundException is logged and swallowed, and the method returns
            // normally; any other BmcException propagates to the caller.
            if (clientException.getCause() instanceof MessageBodyProviderNotFoundException) {
                // Catch any unexpected error sent by the server. No retry is required
                log.error("Failed to report metrics: httpCode = {}", clientException.getStatusCode());
            } else {
                throw clientException;
            }
        } catch (RuntimeException runtimeException) {
            // Any other runtime failure, including one thrown while building the request or
            // reading the response, is counted and rethrown.
            numPublishFailed++;
            throw runtimeException;
        } finally {
            RequestIdHolder.remove();
            MDC.clear();
        }
    }

    @Override
    public void send(List<TimeSeries> timeSeries) {
        publishMetrics(timeSeries.stream().map(DianogaReporter::convert));
    }

    /**
     * Returns zero, one or two gauges, one for each counter above zero. Each holds one data point
     * stamped with the current epoch second, count 1, and the counter as value; for example,
     * numPublishFailed of 3 yields T2Metrics.publishFailed with value 3.0.
     */
    List<MetricTimeSeries> getReporterMetrics() {
        ArrayList<MetricTimeSeries> systemMetrics = new ArrayList<>();
        if (numPublishFailed > 0) {
            systemMetrics.add(createMetricTimeSeries("T2Metrics.publishFailed",
                    Collections.singletonList(
                            DataPointsPerSecond.builder()
                                    .second(System.currentTimeMillis() / 1000)
                                    .values(Collections.singletonList(Observation.builder()
                                            .value((double) numPublishFailed)
                                            .count(1L)
                                            .build()))
                                    .build())));
        }
        if (numRetransmissions > 0) {
            systemMetrics.add(createMetricTimeSeries("T2Metrics.countRetransmissions",
                    Collections.singletonList(
                            DataPointsPerSecond.builder()
                                    .second(System.currentTimeMillis() / 1000)
                                    .values(Collections.singletonList(Observation.builder()
                                            .value((double) numRetransmissions)
                                            .count(1L)
                                            .build()))
                                    .build())));
        }
        return systemMetrics;
    }

    @VisibleForTesting
    static MetricTimeSeries createMetricTimeSeries(String name, List<DataPointsPerSecond> series) {
        return MetricTimeSeries.builder()
                .metricType("gauge")
                .name(name)
                .series(series)
                .build();
    }

    /**
     * Name and dimensions come from the MetricName. Each observation becomes its own per-second
     * point, with the millisecond timestamp divided by 1000 using integer division (1500 ms gives
     * second 1). The int count is widened to long.
     */
    static MetricTimeSeries convert(TimeSeries timeSeries) {
        return MetricTimeSeries.builder()
                .name(timeSeries.getMetricName().getName())
                .metricType("gauge")
                .config(timeSeries.getMetricName().getDimensions())
                .series(timeSeries.getObservations().stream().map(ob -> DataPointsPerSecond.builder()
                        .second(ob.getTimestamp() / 1000L)
                        .values(Collections.singletonList(
                                Observation.builder().value(ob.getValue()).count((long) ob.getCount()).build()))
                        .build()).collect(Collectors.toList()))
                .build();
    }

    public static DianogaReporter.Builder builder() {
        return new DianogaReporter.Builder();
    }

    /**
     * No field is required: any field left unset reaches the reporter as null. build may be called
     * more than once.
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

        public DianogaReporter.Builder t2Client(MetricTimeSeriesClient t2Client) {
            this.t2Client = t2Client;
            return this;
        }

        public DianogaReporter.Builder project(String project) {
            this.project = project;
            return this;
        }

        public DianogaReporter.Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }

        public DianogaReporter.Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            return this;
        }

        public DianogaReporter.Builder faultDomain(String faultDomain) {
            this.faultDomain = faultDomain;
            return this;
        }

        public DianogaReporter.Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        /**
         * Each call creates a separate reporter with its own counters and reads the library
         * version again.
         */
        public DianogaReporter build() {
            return new DianogaReporter(this.t2Client, this.project, this.fleet,
                    this.availabilityDomain, this.faultDomain, this.hostname);
        }

        public String toString() {
            return "DianogaReporter.Builder(t2Client=" + this.t2Client + ", project=" + this.project + ", fleet=" + this.fleet + ", availabilityDomain=" + this.availabilityDomain + ", faultDomain=" + this.faultDomain + ", hostname=" + this.hostname + ")";
        }
    }
}
