package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocking client posting an event and returning the matching notification ids as IdList.
 */
public class NotificationsForEventClient extends RestClient implements NotificationsForEvent {

    private static final Logger log = LoggerFactory.getLogger(NotificationsForEventClient.class);

    /**
     * Creates a new NotificationsForEventClient.
     * @param endpoint The endpoint to use.
     */
    public NotificationsForEventClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Creates a new NotificationsForEventClient.
     * @param config The HTTP client config to use.
     */
    public NotificationsForEventClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Creates a new NotificationsForEventClient.
     * @param httpClient The HTTP client to use.
     * @param endpoint The endpoint to use.
     */
    public NotificationsForEventClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }
    
    /**
     * For a given event, returns the ids of the matching notifications.
     */
    @Override
    public IdList notificationsForEvent(Event event) {

        // Throws before any request is built, so a null event never reaches the server.
        if (event == null) {
            throw new NullPointerException("event is required");
        }

        // Resolves to <base>/eventsources/notificationsForEvent with no query parameters.
        WebTarget target = baseTarget
                .path("eventsources")
                .path("notificationsForEvent");

        Invocation.Builder ib = target.request();
 
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The event is sent as application/json and the response is parsed into IdList.
        return post(ib, event, "application/json", IdList.class);
    }

    /**
     * For a given event, returns the ids of the matching notifications.
     */
    @Override
    public WithHeaders<IdList> notificationsForEventWithHeaders(Event event) {

        // Same request as notificationsForEvent, with the result wrapped in WithHeaders.
        if (event == null) {
            throw new NullPointerException("event is required");
        }

        WebTarget target = baseTarget
                .path("eventsources")
                .path("notificationsForEvent");

        Invocation.Builder ib = target.request();
 
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, event, "application/json", IdList.class);
    }
}
