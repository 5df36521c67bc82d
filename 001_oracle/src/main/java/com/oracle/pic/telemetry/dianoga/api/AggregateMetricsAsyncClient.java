/*
 * Sends metric aggregation requests without blocking the caller. Each operation builds a PUT to
 * the aggregation path under the base target inherited from RestAsyncClient and asks for a JSON
 * reply. It logs the target URI at debug level, then passes the request and both callbacks to an
 * inherited helper. The two operations differ only in the helper they call, and so in whether
 * onSuccess gets the bare response or the response with its headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationRequest;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationResponse;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateMetricsAsyncClient extends RestAsyncClient implements AggregateMetricsAsync {

    private static final Logger log = LoggerFactory.getLogger(AggregateMetricsAsyncClient.class);

    /**
     * Creates a new AggregateMetricsAsyncClient, using default configuration.
     * @param endpoint endpoint for this client.
     */
    public AggregateMetricsAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Creates a new AggregateMetricsAsyncClient.
     * @param config config to use for this client.
     */
    public AggregateMetricsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Takes an existing JAX-RS Client and endpoint URI and passes both to the superclass
     * unchanged.
     */
    public AggregateMetricsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    // Operation implementations

    /**
     * Aggregate metrics data.
     *
     * @param metricAggregationRequest MetricAggregationRequest
     * @param onSuccess 200: MetricAggregationResponse
     * @param onError onFailure
     */
    @Override
    public void aggregateMetricsAsync(MetricAggregationRequest metricAggregationRequest, Consumer<MetricAggregationResponse> onSuccess, Consumer<Throwable> onError) {
        // A null request throws here, on the caller's thread, before any target is built; onError
        // is not invoked in that case, so callers must catch this themselves.
        if (metricAggregationRequest == null) throw new NullPointerException("metricAggregationRequest is required");
        // The segment is appended to the base target, so an endpoint ending in /v1 yields a target
        // ending in /v1/aggregation.
        WebTarget target = baseTarget.path("aggregation");
        Invocation.Builder ib = target.request();
        // Only the Accept header is set on the builder; the content type of the request body goes
        // to the helper separately as its third argument.
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // The method returns once the helper has the request; the response class tells the helper
        // what type to deliver to onSuccess.
        putAsync(ib, metricAggregationRequest, "application/json", MetricAggregationResponse.class, onSuccess, onError);
    }

    /**
     * Aggregate metrics data.
     *
     * @param metricAggregationRequest MetricAggregationRequest
     * @param onSuccess 200: MetricAggregationResponse
     * @param onError onFailure
     */
    @Override
    public void aggregateMetricsWithHeadersAsync(MetricAggregationRequest metricAggregationRequest, Consumer<WithHeaders<MetricAggregationResponse>> onSuccess, Consumer<Throwable> onError) {
        if (metricAggregationRequest == null) throw new NullPointerException("metricAggregationRequest is required");
        WebTarget target = baseTarget.path("aggregation");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // Same request as aggregateMetricsAsync; only the helper differs, so onSuccess receives
        // the response wrapped together with its headers.
        putWithHeadersAsync(ib, metricAggregationRequest, "application/json", MetricAggregationResponse.class, onSuccess, onError);
    }

}
