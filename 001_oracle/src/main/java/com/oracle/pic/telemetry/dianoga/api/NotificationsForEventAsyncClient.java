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

/**
 * Asynchronous client posting events to <base>/eventsources/notificationsForEvent. Requests are
 * built on the calling thread and completed by the RestAsyncClient helper.
 */
public class NotificationsForEventAsyncClient extends RestAsyncClient implements NotificationsForEventAsync {

    private static final Logger log = LoggerFactory.getLogger(NotificationsForEventAsyncClient.class);

    /**
     * Creates a new NotificationsForEventAsyncClient.
     * @param endpoint The endpoint to use.
     */
    public NotificationsForEventAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Creates a new NotificationsForEventAsyncClient.
     * @param config The HTTP client config to use.
     */
    public NotificationsForEventAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Creates a new NotificationsForEventAsyncClient.
     * @param httpClient The HTTP client to use.
     * @param endpoint The endpoint to use.
     */
    public NotificationsForEventAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }
    
    /**
     * For a given event, returns the ids of the matching notifications.
     */
    @Override
    public void notificationsForEventAsync(Event event,
                                        Consumer<IdList> onSuccess,
                                        Consumer<Throwable> onError) {

        // A null event is thrown directly to the caller, so neither callback runs.
        if (event == null) {
            throw new NullPointerException("event is required");
        }

        // Resolves to <base>/eventsources/notificationsForEvent.
        WebTarget target = baseTarget
                .path("eventsources")
                .path("notificationsForEvent");

        // This operation takes no opc-request-id, so no headers are set beyond Accept.
        Invocation.Builder ib = target.request();
 
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The event is posted as application/json and the response is read as IdList.
        postAsync(ib, event, "application/json", IdList.class, onSuccess, onError);
    }

    /**
     * For a given event, returns the ids of the matching notifications.
     */
    @Override
    public void notificationsForEventWithHeadersAsync(Event event,
                                        Consumer<WithHeaders<IdList>> onSuccess,
                                        Consumer<Throwable> onError) {

        // Mirrors notificationsForEventAsync, with the result wrapped in WithHeaders. Keep the two
        // in step.
        if (event == null) {
            throw new NullPointerException("event is required");
        }

        WebTarget target = baseTarget
                .path("eventsources")
                .path("notificationsForEvent");

        Invocation.Builder ib = target.request();
 
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        postWithHeadersAsync(ib, event, "application/json", IdList.class, onSuccess, onError);
    }
}
