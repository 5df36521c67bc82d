/*
 * Sends GET requests for preaggregated metric data to the "preaggregations" path of the inherited
 * base target without handing a result back to the caller directly. Each of the two methods first
 * checks the required metric and from arguments. It then appends the non-null optional filters as
 * query parameters, asks for JSON, and passes the request to an inherited async helper together
 * with the caller's success and error consumers. The two methods build the same request and differ
 * only in whether the success consumer gets the bare GetAggregatedMetricsQueryResponse or one
 * wrapped with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses the base target and HTTP client set up by whichever RestAsyncClient constructor was called,
 * and keeps no state of its own besides the static logger.
 */
public class GetAggregatedMetricsAsyncClient extends RestAsyncClient implements GetAggregatedMetricsAsync {

    /**
     * Creates a new GetAggregatedMetricsAsyncClient from an endpoint URL, an OracleHttpClientConfig instance,
     * or an HTTP client and an endpoint URI.
     */
    public GetAggregatedMetricsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetAggregatedMetricsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetAggregatedMetricsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * The null checks run on the calling thread before any request is built, so a missing metric
     * or from is thrown as a NullPointerException rather than passed to onError. An empty string
     * passes the check and is sent as an empty value.
     */
    @Override
    public void getAggregatedMetricsAsync(String metric, String from, String to, String aggregation, String hostname, String region, String project, String fleet, String availabilityDomain, String faultDomain, Integer granularity, Consumer<GetAggregatedMetricsQueryResponse> onSuccess, Consumer<Throwable> onError) {
        if (metric == null) {
            throw new NullPointerException("metric is required");
        }
        if (from == null) {
            throw new NullPointerException("from is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("preaggregations");

        // WebTarget.queryParam returns a new target, so each result must be reassigned or the
        // parameter is lost. For example, metric=cpu, from=t0 and granularity=60 with all else
        // null gives preaggregations?metric=cpu&from=t0&granularity=60.
        target = target.queryParam("metric", metric);
        target = target.queryParam("from", from);
        // Each optional filter is appended only when it is non-null, so an omitted filter sends no
        // parameter at all rather than an empty one.
        if (to != null) {
            target = target.queryParam("to", to);
        }
        if (aggregation != null) {
            target = target.queryParam("aggregation", aggregation);
        }
        if (hostname != null) {
            target = target.queryParam("hostname", hostname);
        }
        if (region != null) {
            target = target.queryParam("region", region);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (availabilityDomain != null) {
            target = target.queryParam("availabilityDomain", availabilityDomain);
        }
        if (faultDomain != null) {
            target = target.queryParam("faultDomain", faultDomain);
        }
        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }

        // Sets the Accept header to JSON on the builder before it is dispatched.
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());
        // The method itself returns nothing, and the outcome reaches the caller only through the
        // onSuccess or onError consumers passed here.
        getAsync(ib, GetAggregatedMetricsQueryResponse.class, onSuccess, onError);
    }

    /**
     * Validation and query building match getAggregatedMetricsAsync step for step. A parameter
     * change must be made in both methods, and in the blocking client, to keep the requests
     * identical.
     */
    @Override
    public void getAggregatedMetricsWithHeadersAsync(String metric, String from, String to, String aggregation, String hostname, String region, String project, String fleet, String availabilityDomain, String faultDomain, Integer granularity, Consumer<WithHeaders<GetAggregatedMetricsQueryResponse>> onSuccess, Consumer<Throwable> onError) {
        if (metric == null) {
            throw new NullPointerException("metric is required");
        }
        if (from == null) {
            throw new NullPointerException("from is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("preaggregations");

        target = target.queryParam("metric", metric);
        target = target.queryParam("from", from);
        if (to != null) {
            target = target.queryParam("to", to);
        }
        if (aggregation != null) {
            target = target.queryParam("aggregation", aggregation);
        }
        if (hostname != null) {
            target = target.queryParam("hostname", hostname);
        }
        if (region != null) {
            target = target.queryParam("region", region);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (availabilityDomain != null) {
            target = target.queryParam("availabilityDomain", availabilityDomain);
        }
        if (faultDomain != null) {
            target = target.queryParam("faultDomain", faultDomain);
        }
        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());
        // Only this call differs from the plain variant: the success consumer receives the decoded
        // response together with the response headers.
        getWithHeadersAsync(ib, GetAggregatedMetricsQueryResponse.class, onSuccess, onError);
    }

    /**
     * Shared by every instance; the debug line above logs the full URI, including every query
     * value sent.
     */
    private static final Logger log = LoggerFactory.getLogger(GetAggregatedMetricsAsyncClient.class);
}
