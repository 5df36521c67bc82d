/*
 * Sends GET requests for metric data to the "metrics" path under the inherited base target and
 * reports each result through callbacks. Both request methods follow the same steps. They check
 * the two required arguments, add query parameters in a fixed order, ask for JSON, log the full
 * URI and pass the request to the inherited async helper. They differ only in what reaches
 * onSuccess: the plain GetMetricsQueryResponse, or that response wrapped in WithHeaders. Calls
 * share nothing but the static logger and the inherited baseTarget.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async REST client for getMetrics.
 */
public class GetMetricsAsyncClient extends RestAsyncClient implements GetMetricsAsync {
    private static final Logger log = LoggerFactory.getLogger(GetMetricsAsyncClient.class);

    /**
     * Each constructor only forwards its arguments to RestAsyncClient, whose baseTarget the
     * request methods build on.
     */
    public GetMetricsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetMetricsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetMetricsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Fetches metrics and delivers the decoded GetMetricsQueryResponse to onSuccess, or a failure
     * to onError.
     */
    @Override
    public void getMetricsAsync(String metric, String from, String to, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity, Consumer<GetMetricsQueryResponse> onSuccess, Consumer<Throwable> onError) {

        // A null metric or from throws NullPointerException on the calling thread before any
        // request exists, so onError is not called in these two cases.
        if (metric == null) {
            throw new NullPointerException("metric is required");
        }

        if (from == null) {
            throw new NullPointerException("from is required");
        }

        // WebTarget is immutable, so every queryParam call returns a new target that has to be
        // assigned back; without the assignment the parameter would be lost.
        WebTarget target = baseTarget.path("metrics");

        target = target.queryParam("metric", metric);

        target = target.queryParam("from", from);

        // Optional filters are added only when non-null, so a null argument leaves the parameter
        // out of the URI entirely. For example, metric "cpu", from "t0", hostname "h1" and the
        // rest null give metrics?metric=cpu&from=t0&hostname=h1.
        if (to != null) {
            target = target.queryParam("to", to);
        }

        if (aggregation != null) {
            target = target.queryParam("aggregation", aggregation);
        }

        if (hostname != null) {
            target = target.queryParam("hostname", hostname);
        }

        if (service != null) {
            target = target.queryParam("service", service);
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

        if (ad != null) {
            target = target.queryParam("ad", ad);
        }

        if (fd != null) {
            target = target.queryParam("fd", fd);
        }

        // The Integer is written in its string form, so 60 becomes granularity=60.
        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        // The logged URI carries every query value added above.
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The outcome reaches the caller only through onSuccess or onError; this method returns
        // nothing.
        getAsync(ib, GetMetricsQueryResponse.class, onSuccess, onError);
    }

    /**
     * Builds exactly the same request as getMetricsAsync, but onSuccess receives the body wrapped
     * in WithHeaders together with the response headers. Keep the parameter steps of the two
     * methods identical so both variants send the same query.
     */
    @Override
    public void getMetricsWithHeadersAsync(String metric, String from, String to, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity, Consumer<WithHeaders<GetMetricsQueryResponse>> onSuccess, Consumer<Throwable> onError) {

        if (metric == null) {
            throw new NullPointerException("metric is required");
        }

        if (from == null) {
            throw new NullPointerException("from is required");
        }

        WebTarget target = baseTarget.path("metrics");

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

        if (service != null) {
            target = target.queryParam("service", service);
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

        if (ad != null) {
            target = target.queryParam("ad", ad);
        }

        if (fd != null) {
            target = target.queryParam("fd", fd);
        }

        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        getWithHeadersAsync(ib, GetMetricsQueryResponse.class, onSuccess, onError);
    }
}
