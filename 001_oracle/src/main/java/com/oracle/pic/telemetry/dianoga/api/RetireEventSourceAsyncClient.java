/*
 * Retires event sources without blocking by posting an Event as JSON to eventSources/retire
 * beneath the base target from RestAsyncClient. Both methods reject a null event, build the fixed
 * two-segment target, request JSON and log the POST at debug level. They leave sending the request
 * and decoding the ResponseWithId to the inherited postAsync or postWithHeadersAsync, together
 * with the caller's callbacks.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetireEventSourceAsyncClient extends RestAsyncClient implements RetireEventSourceAsync {

    private static final Logger log = LoggerFactory.getLogger(RetireEventSourceAsyncClient.class);

    public RetireEventSourceAsyncClient(String endpoint) {
        super(endpoint);
    }

    public RetireEventSourceAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public RetireEventSourceAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void retireEventSourceAsync(Event event, Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError) {
        // The exception is thrown directly rather than passed to onError, so a null event surfaces
        // at the call site.
        if(event == null) {
            throw new NullPointerException("event is required");
        }

        // The path is fixed and takes no caller input, so every retire call targets the same URI
        // and the event travels only in the body.
        WebTarget target = baseTarget.path("eventSources")
                .path("retire");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        postAsync(ib, event, "application/json", ResponseWithId.class , onSuccess, onError);
    }

    @Override
    public void retireEventSourceWithHeadersAsync(Event event, Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError) {
        if(event == null) {
            throw new NullPointerException("event is required");
        }

        WebTarget target = baseTarget.path("eventSources")
                .path("retire");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The headered variant delivers the ResponseWithId to onSuccess wrapped together with the
        // response headers.
        postWithHeadersAsync(ib, event, "application/json", ResponseWithId.class, onSuccess, onError);
    }
}
