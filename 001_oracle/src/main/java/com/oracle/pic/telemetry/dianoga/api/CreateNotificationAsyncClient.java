/*
 * Creates a notification without blocking the caller, by sending it as JSON in a POST to the
 * notifications path below the client's endpoint. Both methods build the same target and request,
 * log the call, and pass it to an inherited async helper. Results and failures therefore reach the
 * caller only through the two consumers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for the REST API
 */
public class CreateNotificationAsyncClient extends RestAsyncClient implements CreateNotificationAsync {


    private static final Logger log = LoggerFactory.getLogger(CreateNotificationAsyncClient.class);

    /**
     * The constructors only forward to RestAsyncClient, from which baseTarget is inherited.
     */
    public CreateNotificationAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public CreateNotificationAsyncClient(String endpoint) {
        super(endpoint);
    }

    public CreateNotificationAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public void createNotificationAsync(
        Notification notificationSpec,
        Consumer<ResponseWithId> onSuccess,
        Consumer<Throwable> onError
    ) {
        // Appends one segment, so an endpoint ending in /api yields .../api/notifications.
        WebTarget target = baseTarget
            .path("notifications");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // Only the method and URI are logged; the notification body is not.
        log.debug("Client request: {} {}", "POST", target.getUri());
        postAsync(ib, notificationSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }

    @Override
    public void createNotificationWithHeadersAsync(
        Notification notificationSpec,
        Consumer<WithHeaders<ResponseWithId>> onSuccess,
        Consumer<Throwable> onError
    ) {
        WebTarget target = baseTarget
            .path("notifications");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        // Sends the same request as createNotificationAsync; here onSuccess receives the headers
        // along with the decoded body.
        postWithHeadersAsync(ib, notificationSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }

}
