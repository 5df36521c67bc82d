/*
 * Asks the service, without blocking, for an IdList matching an Event by posting the event as JSON
 * to eventsources/rulesForEvent beneath the base target from RestAsyncClient. Both methods check
 * the event, build the fixed target, request JSON and log the POST at debug level. They then give
 * the body, the IdList class and the callbacks to the inherited postAsync or postWithHeadersAsync.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RulesForEventAsyncClient extends RestAsyncClient implements RulesForEventAsync {

    private static final Logger log = LoggerFactory.getLogger(RulesForEventAsyncClient.class);

    public RulesForEventAsyncClient(String endpoint) {
        super(endpoint);
    }

    public RulesForEventAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public RulesForEventAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void rulesForEventAsync(Event event, Consumer<IdList> onSuccess, Consumer<Throwable> onError) {
        // The exception is thrown synchronously, so a null event is never reported through
        // onError.
        if(event == null) {
            throw new NullPointerException("event is required");
        }

        // Each path segment is sent exactly as written, including its letter case, so it must
        // match the server's route.
        WebTarget target = baseTarget.path("eventsources")
                .path("rulesForEvent");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        postAsync(ib, event, "application/json", IdList.class , onSuccess, onError);
    }

    @Override
    public void rulesForEventWithHeadersAsync(Event event, Consumer<WithHeaders<IdList>> onSuccess, Consumer<Throwable> onError) {
        if(event == null) {
            throw new NullPointerException("event is required");
        }

        WebTarget target = baseTarget.path("eventsources")
                .path("rulesForEvent");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The request is the same; onSuccess receives the IdList wrapped together with the
        // response headers.
        postWithHeadersAsync(ib, event, "application/json", IdList.class, onSuccess, onError);
    }
}
