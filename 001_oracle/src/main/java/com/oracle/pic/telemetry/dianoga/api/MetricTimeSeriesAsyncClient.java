/*
 * Asynchronous client that writes a batch of metrics. Both methods reject a null request body,
 * target the series path of the inherited base target with no query parameters, and accept JSON.
 * They pass the request object to the base class's async PUT helpers with a JSON content type. The
 * response reaches onSuccess as PutMetricTimeSeriesResponse (or wrapped with headers), and
 * failures reach onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MetricTimeSeries implementation.
 */

public class MetricTimeSeriesAsyncClient extends RestAsyncClient implements MetricTimeSeriesAsync{
    private static final Logger log = LoggerFactory.getLogger(MetricTimeSeriesAsyncClient.class);

    public MetricTimeSeriesAsyncClient(String endpoint) {
        super(endpoint);
    }

    public MetricTimeSeriesAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public MetricTimeSeriesAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void putAsync(
          PutMetricTimeSeriesRequest putMetricTimeSeriesRequest
        , Consumer<PutMetricTimeSeriesResponse> onSuccess
        , Consumer<Throwable> onError) {
        // Here the body itself is the required input; checking it at this point makes a missing
        // body throw at once to the caller rather than reaching onError.
        if (putMetricTimeSeriesRequest == null) {
            throw new NullPointerException("putMetricTimeSeriesRequest is required");
        }

        WebTarget target = baseTarget
                .path("series");



        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // This call resolves to the inherited putAsync overload that takes the builder, body and
        // content type, not to this method; the body is sent as application/json.
        putAsync(ib, putMetricTimeSeriesRequest, "application/json", PutMetricTimeSeriesResponse.class, onSuccess, onError);
    }

    @Override
    public void putWithHeadersAsync(
          PutMetricTimeSeriesRequest putMetricTimeSeriesRequest
        , Consumer<WithHeaders<PutMetricTimeSeriesResponse>> onSuccess
        , Consumer<Throwable> onError) {
        if (putMetricTimeSeriesRequest == null) {
            throw new NullPointerException("putMetricTimeSeriesRequest is required");
        }

        WebTarget target = baseTarget
                .path("series");



        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // This sends the same PUT as putAsync, but the headers-carrying helper wraps the decoded
        // response in WithHeaders.
        putWithHeadersAsync(ib, putMetricTimeSeriesRequest, "application/json", PutMetricTimeSeriesResponse.class, onSuccess, onError);
    }
}
