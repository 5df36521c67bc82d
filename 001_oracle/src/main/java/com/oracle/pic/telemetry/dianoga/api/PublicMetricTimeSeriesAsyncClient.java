/*
 * Non-blocking client that sends a PutMetricTimeSeriesRequest as the body of a PUT to
 * "public/series" under the inherited baseTarget. The decoded PutMetricTimeSeriesResponse, plain
 * or wrapped with headers, is delivered through callbacks. Both methods check the request, build
 * the target, ask for JSON, log, and delegate to an inherited RestAsyncClient put helper.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublicMetricTimeSeriesAsyncClient extends RestAsyncClient implements PublicMetricTimeSeriesAsync {

    private static final Logger log = LoggerFactory.getLogger(PublicMetricTimeSeriesAsyncClient.class);

    public PublicMetricTimeSeriesAsyncClient(String endpoint) {
        super(endpoint);
    }

    public PublicMetricTimeSeriesAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public PublicMetricTimeSeriesAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public void putAsync(PutMetricTimeSeriesRequest putMetricTimeSeriesRequest,
                         final java.util.function.Consumer<PutMetricTimeSeriesResponse> onSuccess,
                         final java.util.function.Consumer<Throwable> onError) {

        // A null request throws NullPointerException synchronously, before any target is built and
        // without onError being called.
        if (putMetricTimeSeriesRequest == null) {
            throw new NullPointerException("putMetricTimeSeriesRequest is required");
        }
        WebTarget target = baseTarget.path("public").path("series");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "PUT", target.getUri());

        // This call resolves to the inherited six-argument putAsync, not to this method, because
        // its first argument is an Invocation.Builder. MediaType.APPLICATION_JSON goes to the
        // helper here as well as into the Accept header above.
        putAsync(ib, putMetricTimeSeriesRequest, MediaType.APPLICATION_JSON, PutMetricTimeSeriesResponse.class, onSuccess, onError);
    }

    public void putWithHeadersAsync(PutMetricTimeSeriesRequest putMetricTimeSeriesRequest,
                                    final java.util.function.Consumer<WithHeaders<PutMetricTimeSeriesResponse>> onSuccess,
                                    final java.util.function.Consumer<Throwable> onError) {

        if (putMetricTimeSeriesRequest == null) {
            throw new NullPointerException("putMetricTimeSeriesRequest is required");
        }
        WebTarget target = baseTarget.path("public").path("series");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "PUT", target.getUri());

        // Resolves to the inherited helper in the same way as putAsync does, which hands onSuccess
        // the headers-wrapped response.
        putWithHeadersAsync(ib, putMetricTimeSeriesRequest, MediaType.APPLICATION_JSON,
                PutMetricTimeSeriesResponse.class, onSuccess, onError);
    }
}
