package com.oracle.pic.telemetry.overlay.metrics;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.monitoring.Monitoring;
import com.oracle.bmc.monitoring.model.Datapoint;
import com.oracle.bmc.monitoring.model.MetricDataDetails;
import com.oracle.bmc.monitoring.model.PostMetricDataDetails;
import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;
import com.oracle.bmc.monitoring.requests.PostMetricDataRequest;
import com.oracle.bmc.monitoring.responses.PostMetricDataResponse;
import com.oracle.pic.telemetry.commons.metrics.MetricReporter;
import com.oracle.pic.telemetry.commons.metrics.model.MetricName;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * A MetricReporter that reports metrics to the Public Telemetry Metrics service.
 */
@Slf4j
public class PublicTelemetryReporter implements MetricReporter {
    private static final String REQUEST_FROM = "TelemetryReporterJava";

    private static final String FIELD_COMPARTMENT_ID = "compartmentId";
    private static final String FIELD_NAMESPACE = "namespace";
    private static final String FIELD_RESOURCE_GROUP = "resourceGroup";
    /**
     * These dimension keys are request fields, not metric dimensions, and are stripped when
     * shouldOverrideMetricKeys is true.
     */
    private static final List<String> KNOWN_DIMENSIONS =
            Arrays.asList(FIELD_COMPARTMENT_ID, FIELD_NAMESPACE, FIELD_RESOURCE_GROUP);

    private final Monitoring client;
    private final String compartmentId;
    private final String namespace;
    private final String resourceGroup;
    private final Map<String, String> requestHeaders;
    private final Consumer<PostMetricDataDetails> callback;
    private final boolean shouldOverrideMetricKeys;

    /**
     * Constructs a PublicTelemetryReporter.
     * @param client the monitoring client for the service to be used
     * @param compartmentId the compartment OCID where the metrics should be posted
     * @param namespace the namespace, which is also the service name
     * @param requestHeaders headers which should be appended to every outgoing public telemetry request
     * @param callback failure callback should be called when metric data could not be posted to monitoring API
     */
    public PublicTelemetryReporter(Monitoring client, String compartmentId, String namespace, String resourceGroup,
                                   boolean shouldOverrideMetricKeys, Map<String, String> requestHeaders,
                                   Consumer<PostMetricDataDetails> callback) {
        this.client = client;
        this.compartmentId = compartmentId;
        this.namespace = namespace;
        this.resourceGroup = resourceGroup;
        this.shouldOverrideMetricKeys = shouldOverrideMetricKeys;
        this.requestHeaders = requestHeaders;
        this.callback = callback;
    }

    /**
     * Sends the given series to Public Telemetry Metrics
     *
     * @param series a list of TimeSeries to send.
     */
    @Override
    public void send(List<TimeSeries> series) {
        // An empty list sends nothing and never invokes the callback.
        if (series.isEmpty()) {
            return;
        }

        // Every series in the list goes in one request, tagged with a fresh request id.
        PostMetricDataRequest.Builder postMetricDataDetailsBuilder = PostMetricDataRequest.builder()
                .opcRequestId(generateId())
                .postMetricDataDetails(PostMetricDataDetails.builder()
                        .metricData(series.stream().map(this::convert)
                                .collect(Collectors.toList()))
                        .build());

        PostMetricDataRequest request;
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            request = postMetricDataDetailsBuilder
                    .invocationCallback(req -> requestHeaders.forEach(req::header))
                    .build();
        } else {
            // we don't need to set invocationCallback if there are no custom headers
            request = postMetricDataDetailsBuilder.build();
        }
        log.trace("PostMetricDataRequest: {}", request);

        PostMetricDataResponse response;
        try {
            log.trace("Sending: {}", series);
            response = client.postMetricData(request);
        } catch (BmcException e) {
            PostMetricDataDetails payload = request.getPostMetricDataDetails();
            // Only throttling (429) and server errors (5xx) are retried, and only once; other
            // errors fail at once.
            if (e.getStatusCode() == 429 || e.getStatusCode() >= 500) {
                log.debug("Retrying - {}", e.getStatusCode(), e);
                // Retry once after a short sleep
                try {
                    // An interrupt cuts the wait short but the retry still runs, and the interrupt
                    // flag is not restored.
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    log.trace("Sleep interrupted", ie);
                }

                try {
                    response = client.postMetricData(request);
                } catch (BmcException ex) {
                    // The callback runs before the exception propagates, so the caller can keep
                    // the unsent payload.
                    callBackOnFailure(payload, callback);
                    throw ex;
                }
            } else {
                // rethrowing the error since exception is not one of the above
                callBackOnFailure(payload, callback);
                throw e;
            }
        }

        PostMetricDataResponseDetails details = response.getPostMetricDataResponseDetails();
        // A partial failure is only logged; the callback is not invoked and no exception is
        // thrown.
        if (details != null && details.getFailedMetricsCount() > 0) {
            if (log.isDebugEnabled()) {
                // Logs the count at info and every failed record at debug when debug is enabled;
                // otherwise only the first message.
                log.info("Unable to post {} metrics", details.getFailedMetricsCount());
                details.getFailedMetrics().forEach(record -> log.debug("Message: {}, Metric: {}",
                        record.getMessage(), record.getMetricData()));
            } else {
                log.info("Unable to post {} metrics, first message: {}", details.getFailedMetricsCount(),
                        details.getFailedMetrics().get(0).getMessage());
            }
        }
        log.trace("Request successfully sent: {}", response.getOpcRequestId());
    }

    /**
     * Invoke callback if payload is not successfully uploaded to T2.
     */
    void callBackOnFailure(PostMetricDataDetails payload, Consumer<PostMetricDataDetails> callback) {
        // Exceptions from the callback are logged and swallowed so they never replace the posting
        // error.
        if (callback != null) {
            try {
                callback.accept(payload);
            } catch (Throwable th) {
                log.error("Callback error", th);
            }
        }
    }

    MetricDataDetails convert(TimeSeries timeSeries) {
        MetricName metricName = timeSeries.getMetricName();
        MetricDataDetails.Builder metricBuilder = MetricDataDetails.builder();
        if (shouldOverrideMetricKeys) {
            // note that if "resourceGroup" dimension exists but it's empty, we treat this effectively as "no resource group"

            final Map<String, String> dimensions = metricName.getDimensions();
            metricBuilder.compartmentId(dimensions.getOrDefault(FIELD_COMPARTMENT_ID, compartmentId))
                    .namespace(dimensions.getOrDefault(FIELD_NAMESPACE, namespace));
            String resourceGroup = dimensions.get(FIELD_RESOURCE_GROUP);
            // A present but empty resourceGroup omits the field, while an absent one uses the
            // reporter's default.
            if (resourceGroup != null) {
                if (StringUtils.isNotEmpty(resourceGroup)) {
                    metricBuilder.resourceGroup(resourceGroup);
                }
            } else {
                metricBuilder.resourceGroup(this.resourceGroup);
            }
        } else {
            metricBuilder.compartmentId(this.compartmentId)
                    .namespace(this.namespace)
                    .resourceGroup(this.resourceGroup);
        }

        return metricBuilder.name(metricName.getName())
                .dimensions(shouldOverrideMetricKeys
                        ? excludeKnownDimensions(metricName.getDimensions())
                        : metricName.getDimensions())
                .metadata(metricName.getMetadata())
                .datapoints(timeSeries.getObservations()
                        .stream()
                        .map(o -> Datapoint.builder()
                                .timestamp(new Date(o.getTimestamp()))
                                .value(o.getValue())
                                .count(o.getCount())
                                .build())
                        .collect(Collectors.toList()))
                .build();
    }

    /**
     * Remove "compartmentId", "namespace", and "resourceGroup" from the map,
     * if any of these were present in the dimensions of the metric
     */
    static Map<String, String> excludeKnownDimensions(Map<String, String> dimensions) {
        // Copies only when one of the keys is present; otherwise returns the caller's map itself.
        for (Map.Entry<String, String> e : dimensions.entrySet()) {
            if (KNOWN_DIMENSIONS.contains(e.getKey())) {
                HashMap<String, String> newDimensions = new HashMap<>(dimensions);
                KNOWN_DIMENSIONS.forEach(newDimensions::remove);
                return newDimensions;
            }
        }

        return dimensions;
    }

    static String generateId() {
        // Gives ids like "TelemetryReporterJava-" followed by 32 upper-case hex digits.
        return REQUEST_FROM + "-" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
