/*
 * Blocking client that writes a batch of metrics. Both methods reject a null request body, target
 * the series path of the inherited base target, accept JSON, and send the body as a JSON PUT
 * through the base class's helpers. They return the decoded PutMetricTimeSeriesResponse, alone or
 * with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MetricTimeSeries implementation.
 */

public class MetricTimeSeriesClient extends RestClient implements MetricTimeSeries{
    private static final Logger log = LoggerFactory.getLogger(MetricTimeSeriesClient.class);

    public MetricTimeSeriesClient(String endpoint) {
        super(endpoint);
    }

    public MetricTimeSeriesClient(OracleHttpClientConfig config) {
        super(config);
    }

    public MetricTimeSeriesClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public PutMetricTimeSeriesResponse put(
          PutMetricTimeSeriesRequest putMetricTimeSeriesRequest
    ) {
        // The body is required, so a null request fails here, before any target or request is
        // built.
        if (putMetricTimeSeriesRequest == null) {
            throw new NullPointerException("putMetricTimeSeriesRequest is required");
        }

        WebTarget target = baseTarget
                .path("series");



        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // This call resolves to the inherited put overload that takes the builder, body and
        // content type, so it does not recurse into this one-argument put; the body is sent as
        // application/json and the JSON reply is decoded.
        return put(ib, putMetricTimeSeriesRequest, "application/json", PutMetricTimeSeriesResponse.class);
    }

    @Override
    public WithHeaders<PutMetricTimeSeriesResponse> putWithHeaders(
          PutMetricTimeSeriesRequest putMetricTimeSeriesRequest
    ) {
        if (putMetricTimeSeriesRequest == null) {
            throw new NullPointerException("putMetricTimeSeriesRequest is required");
        }

        WebTarget target = baseTarget
                .path("series");



        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // This uses the same request as put, but the inherited helper returns the decoded response
        // together with the response headers.
        return putWithHeaders(ib, putMetricTimeSeriesRequest, "application/json", PutMetricTimeSeriesResponse.class);
    }
}
