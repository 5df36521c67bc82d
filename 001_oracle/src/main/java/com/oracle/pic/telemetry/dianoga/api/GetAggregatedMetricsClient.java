/*
 * Fetches preaggregated metric data with a blocking GET to the "preaggregations" path of the
 * inherited base target. Both methods reject a null metric or from, add each non-null optional
 * filter as a query parameter, and request JSON. They then call an inherited RestClient helper
 * that returns the decoded GetAggregatedMetricsQueryResponse, and the headers variant also returns
 * the response headers. The request they build matches the one built by the async client for the
 * same arguments.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the base target and HTTP client prepared by the chosen RestClient constructor, and
 * holds no fields except the static logger.
 */
public class GetAggregatedMetricsClient extends RestClient implements GetAggregatedMetrics {

    /**
     * Creates a new GetAggregatedMetricsClient from an endpoint URL, an OracleHttpClientConfig instance,
     * or an HTTP client and an endpoint URI.
     */
    public GetAggregatedMetricsClient(String endpoint) {
        super(endpoint);
    }

    public GetAggregatedMetricsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetAggregatedMetricsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Throws a NullPointerException for a null metric or from before anything is sent. Any failure
     * from the call itself comes from the inherited get helper.
     */
    @Override
    public GetAggregatedMetricsQueryResponse getAggregatedMetrics(String metric, String from, String to, String aggregation, String hostname, String region, String project, String fleet, String availabilityDomain, String faultDomain, Integer granularity) {
        if (metric == null) {
            throw new NullPointerException("metric is required");
        }
        if (from == null) {
            throw new NullPointerException("from is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("preaggregations");

        // metric and from are always sent, and queryParam yields a new WebTarget that has to be
        // reassigned. For instance, metric=cpu, from=t0 and region=r1 produce
        // preaggregations?metric=cpu&from=t0&region=r1.
        target = target.queryParam("metric", metric);
        target = target.queryParam("from", from);
        // Each optional filter, granularity included, is added only when non-null, so a null value
        // leaves the parameter out entirely.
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

        // Sets the Accept header to JSON for the request passed to the helper below.
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Returns whatever the inherited get helper decodes into
        // GetAggregatedMetricsQueryResponse.
        return get(ib, GetAggregatedMetricsQueryResponse.class);
    }

    /**
     * Builds exactly the same request as getAggregatedMetrics, so the two must be edited together
     * when parameters change.
     */
    @Override
    public WithHeaders<GetAggregatedMetricsQueryResponse> getAggregatedMetricsWithHeaders(String metric, String from, String to, String aggregation, String hostname, String region, String project, String fleet, String availabilityDomain, String faultDomain, Integer granularity) {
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

        // Only this line differs from the plain method: the result carries the response headers
        // alongside the decoded body.
        return getWithHeaders(ib, GetAggregatedMetricsQueryResponse.class);
    }

    /**
     * A single static logger serves all instances, and its debug output shows the full request URI
     * with query values.
     */
    private static final Logger log = LoggerFactory.getLogger(GetAggregatedMetricsClient.class);
}
