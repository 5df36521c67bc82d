/*
 * Fetches one notification by name with asynchronous GET requests to notifications/{name} under
 * the inherited base target. Both methods reject a null name, build the path, ask for JSON, log
 * the URI and hand the request to the inherited async helper. The result arrives through onSuccess
 * as a Notification, or as a Notification wrapped in WithHeaders, and failures arrive through
 * onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async REST client for getNotification.
 */
public class GetNotificationAsyncClient extends RestAsyncClient implements GetNotificationAsync {
    private static final Logger log = LoggerFactory.getLogger(GetNotificationAsyncClient.class);

    /**
     * The constructors forward to RestAsyncClient, which supplies baseTarget.
     */
    public GetNotificationAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetNotificationAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetNotificationAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void getNotificationAsync(String notificationName, Consumer<Notification> onSuccess, Consumer<Throwable> onError) {

        // The null check throws on the caller's thread before any request, so onError never sees
        // this case.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        // The name becomes a path segment rather than a query parameter; for example, "disk-full"
        // yields notifications/disk-full.
        WebTarget target = baseTarget.path("notifications").path(notificationName.toString());

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        // This method returns nothing; the Notification is passed only to onSuccess.
        getAsync(ib, Notification.class, onSuccess, onError);
    }

    /**
     * Builds the identical request to getNotificationAsync, but onSuccess receives the
     * Notification together with the response headers.
     */
    @Override
    public void getNotificationWithHeadersAsync(String notificationName, Consumer<WithHeaders<Notification>> onSuccess, Consumer<Throwable> onError) {

        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        WebTarget target = baseTarget.path("notifications").path(notificationName.toString());

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        getWithHeadersAsync(ib, Notification.class, onSuccess, onError);
    }
}
