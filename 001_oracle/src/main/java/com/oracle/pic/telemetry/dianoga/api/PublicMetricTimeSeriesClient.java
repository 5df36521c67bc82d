/*
 * Blocking client that sends a PutMetricTimeSeriesRequest in a PUT to "public/series" under the
 * inherited baseTarget and returns the decoded PutMetricTimeSeriesResponse, plain or wrapped with
 * headers. Each method checks its argument, builds the target, asks for JSON, logs, and returns
 * whatever the inherited RestClient helper returns on the calling thread.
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
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublicMetricTimeSeriesClient extends RestClient implements PublicMetricTimeSeries {

    private static final Logger log = LoggerFactory.getLogger(PublicMetricTimeSeriesClient.class);

    public PublicMetricTimeSeriesClient(String endpoint) {
        super(endpoint);
    }

    public PublicMetricTimeSeriesClient(OracleHttpClientConfig config) {
        super(config);
    }

    public PublicMetricTimeSeriesClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public PutMetricTimeSeriesResponse put(PutMetricTimeSeriesRequest putMetricTimeSeriesRequest) {

        // A null request throws NullPointerException here, so nothing is sent.
        if (putMetricTimeSeriesRequest == null) {
            throw new NullPointerException("putMetricTimeSeriesRequest is required");
        }
        WebTarget target = baseTarget.path("public").path("series");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "PUT", target.getUri());

        // The argument list beginning with an Invocation.Builder selects the inherited
        // four-argument put, not this one-argument method. JSON is passed to it along with the
        // Accept header set above.
        return put(ib, putMetricTimeSeriesRequest, MediaType.APPLICATION_JSON, PutMetricTimeSeriesResponse.class);
    }

    public WithHeaders<PutMetricTimeSeriesResponse> putWithHeaders(
            PutMetricTimeSeriesRequest putMetricTimeSeriesRequest) {

        if (putMetricTimeSeriesRequest == null) {
            throw new NullPointerException("putMetricTimeSeriesRequest is required");
        }
        WebTarget target = baseTarget.path("public").path("series");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "PUT", target.getUri());

        // Resolves to the inherited putWithHeaders in the same way; the response comes back
        // together with its headers.
        return putWithHeaders(ib, putMetricTimeSeriesRequest, MediaType.APPLICATION_JSON, PutMetricTimeSeriesResponse.class);
    }
}
