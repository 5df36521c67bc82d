/*
 * Blocking counterpart of the async aggregation client. Each operation PUTs the request as JSON to
 * the aggregation path under the base target inherited from RestClient. The caller gets back the
 * value from the inherited helper, either the bare response or the response wrapped with its
 * headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationRequest;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationResponse;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateMetricsClient extends RestClient implements AggregateMetrics {

    private static final Logger log = LoggerFactory.getLogger(AggregateMetricsClient.class);

    /**
     * Creates a new AggregateMetricsClient, using default configuration.
     * @param endpoint endpoint for this client.
     */
    public AggregateMetricsClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Creates a new AggregateMetricsClient.
     * @param config config to use for this client.
     */
    public AggregateMetricsClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Passes a caller-built JAX-RS Client and endpoint URI straight to RestClient.
     */
    public AggregateMetricsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    // Operation implementations

    /**
     * Aggregate metrics data.
     *
     * @param metricAggregationRequest MetricAggregationRequest
     * @return OneOf<200: MetricAggregationResponse>
     */
    @Override
    public MetricAggregationResponse aggregateMetrics(MetricAggregationRequest metricAggregationRequest) {
        // Rejecting null first means no target is built and nothing is logged or sent when the
        // request is missing.
        if (metricAggregationRequest == null) throw new NullPointerException("metricAggregationRequest is required");
        WebTarget target = baseTarget.path("aggregation");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        // PUT is logged as a literal because the verb is fixed by the helper called below, not
        // read from the builder.
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // Returns whatever the helper produces as a MetricAggregationResponse; this method adds no
        // handling of its own around the call.
        return put(ib, metricAggregationRequest, "application/json", MetricAggregationResponse.class);
    }

    /**
     * Aggregate metrics data.
     *
     * @param metricAggregationRequest MetricAggregationRequest
     * @return OneOf<200: MetricAggregationResponse>
     */
    @Override
    public WithHeaders<MetricAggregationResponse> aggregateMetricsWithHeaders(MetricAggregationRequest metricAggregationRequest) {
        if (metricAggregationRequest == null) throw new NullPointerException("metricAggregationRequest is required");
        WebTarget target = baseTarget.path("aggregation");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // Identical request to aggregateMetrics; calling putWithHeaders keeps the response headers
        // next to the body for callers that need them.
        return putWithHeaders(ib, metricAggregationRequest, "application/json", MetricAggregationResponse.class);
    }

}
