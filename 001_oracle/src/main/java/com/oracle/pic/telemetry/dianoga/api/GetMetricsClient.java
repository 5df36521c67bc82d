/*
 * Runs the same metrics query as the async client but blocks and returns the result directly. Each
 * method rejects a null metric or from, then adds the optional filters that are non-null in a
 * fixed order onto the "metrics" path under the inherited baseTarget. It then requests JSON, logs
 * the URI and calls the inherited get helper. getMetrics returns the decoded
 * GetMetricsQueryResponse, and getMetricsWithHeaders returns it wrapped with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST client for getMetrics.
 */
public class GetMetricsClient extends RestClient implements GetMetrics {
    private static final Logger log = LoggerFactory.getLogger(GetMetricsClient.class);

    /**
     * The constructors hand their arguments to RestClient, which supplies the baseTarget used
     * below.
     */
    public GetMetricsClient(String endpoint) {
        super(endpoint);
    }

    public GetMetricsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetMetricsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Returns the metrics response for the given filters once the inherited get call has finished.
     */
    @Override
    public GetMetricsQueryResponse getMetrics(String metric, String from, String to, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity) {

        // Both required arguments are checked before anything is built, so a null causes a
        // NullPointerException with no request sent.
        if (metric == null) {
            throw new NullPointerException("metric is required");
        }

        if (from == null) {
            throw new NullPointerException("from is required");
        }

        // Each queryParam call yields a new immutable WebTarget, which is why target is reassigned
        // at every step.
        WebTarget target = baseTarget.path("metrics");

        target = target.queryParam("metric", metric);

        target = target.queryParam("from", from);

        // Nulls are skipped rather than sent. With metric "cpu", from "t0", to "t1", region "r1"
        // and the rest null, the URI is metrics?metric=cpu&from=t0&to=t1&region=r1.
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

        // granularity is converted with its string form, so 300 appears as granularity=300.
        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }

        // The builder is created from the final target, so any parameter added after this line
        // would not be part of the request.
        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        // get receives the response class so the JSON body is read as a GetMetricsQueryResponse.
        return get(ib, GetMetricsQueryResponse.class);
    }

    /**
     * Same request as getMetrics. Keep the two methods in step, since they differ only in
     * returning the body together with the response headers.
     */
    @Override
    public WithHeaders<GetMetricsQueryResponse> getMetricsWithHeaders(String metric, String from, String to, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity) {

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

        // getWithHeaders returns the decoded body paired with the headers of the same response.
        return getWithHeaders(ib, GetMetricsQueryResponse.class);
    }
}
