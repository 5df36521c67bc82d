package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmMetric;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Non-blocking client for looking up event sources by ID. Its methods return nothing and report
 * only through the callbacks.
 */
public class GetEventSourceByIdAsyncClient extends RestAsyncClient implements GetEventSourceByIdAsync {

    /**
     * Creates a new GetEventSourceByIdAsyncClient from an endpoint URL, an OracleHttpClientConfig instance,
     * or an HTTP client and an endpoint URI.
     */
    public GetEventSourceByIdAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetEventSourceByIdAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetEventSourceByIdAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Gets the AlarmMetric of the event source
     * identified by an eventSourceId
     *
     * @param eventSourceId id of the event source
     *
     * @param onSuccess Consumer that handles a successful call, taking Instance of AlarmMetric
     * @param onError Consumer that handles an unsuccessful call
     */
    @Override
    public void getEventSourceByIdAsync(String eventSourceId, Consumer<AlarmMetric> onSuccess, Consumer<Throwable> onError) {
        // A null ID throws here on the caller's thread before any request is built; it is not
        // passed to onError. Other values are appended under eventSources unchecked.
        if (eventSourceId == null) {
            throw new NullPointerException("eventSourceId is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("eventSources")
            .path(eventSourceId.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());
        // Hands the request to RestAsyncClient; the AlarmMetric or the failure arrives only
        // through onSuccess or onError.
        getAsync(ib, AlarmMetric.class, onSuccess, onError);
    }

    /**
     * Mirrors getEventSourceByIdAsync with the same path; keep the two in step.
     */
    @Override
    public void getEventSourceByIdWithHeadersAsync(String eventSourceId, Consumer<WithHeaders<AlarmMetric>> onSuccess, Consumer<Throwable> onError) {
        if (eventSourceId == null) {
            throw new NullPointerException("eventSourceId is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("eventSources")
            .path(eventSourceId.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());
        getWithHeadersAsync(ib, AlarmMetric.class, onSuccess, onError);
    }

    private static final Logger log = LoggerFactory.getLogger(GetEventSourceByIdAsyncClient.class);
}
