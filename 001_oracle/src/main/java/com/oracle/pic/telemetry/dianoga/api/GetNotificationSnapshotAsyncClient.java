/*
 * Asynchronous HTTP client that fetches a notification's snapshot. Both methods check that
 * notificationName and logicalTimestamp are present, then append notifications/{name}/snapshot to
 * the inherited baseTarget and add the query parameters. Each then asks for JSON and passes the
 * request and the caller's callbacks to an inherited helper. The two methods build the same
 * request and differ only in whether onSuccess gets the NotificationSnapshot alone or wrapped in
 * WithHeaders. A missing required argument reaches the caller as a NullPointerException, not
 * through onError, because the check runs before the request is handed off.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationSnapshot;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h3 id='getNotification-Snapshot'>Get the notification snapshot</h3> This API returns the
 * present snapshot of the notification
 * <p>
 * This is an asynchronous client for the {@code GetNotificationSnapshot} operation.
 */
public class GetNotificationSnapshotAsyncClient extends RestAsyncClient implements GetNotificationSnapshotAsync {

    private static final Logger log = LoggerFactory.getLogger(GetNotificationSnapshotAsyncClient.class);

    public GetNotificationSnapshotAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetNotificationSnapshotAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetNotificationSnapshotAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Example: name "cpu", logicalTimestamp 42 and maxEvents null give GET
     * {base}/notifications/cpu/snapshot?logicalTimestamp=42; with maxEvents 5 the URI gains
     * &maxEvents=5.
     */
    @Override
    public void getNotificationSnapshotAsync(String notificationName,
                                             Long logicalTimestamp,
                                             Long maxEvents,
                                             Consumer<NotificationSnapshot> onSuccess,
                                             Consumer<Throwable> onError) {
        // The exception is thrown synchronously from this method, so onError is not invoked for a
        // null argument.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        if (logicalTimestamp == null) {
            throw new NullPointerException("logicalTimestamp is required");
        }

        // WebTarget.path keeps any '/' inside the name, so a name containing slashes becomes
        // several path segments.
        WebTarget target = this.baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("snapshot");
        // A JAX-RS WebTarget is immutable and queryParam returns a new one, so dropping the
        // reassignment would silently lose the parameter.
        target = target.queryParam("logicalTimestamp", logicalTimestamp);
        // maxEvents is optional: when it is null the parameter is left off entirely rather than
        // sent empty.
        if (maxEvents != null) {
            target = target.queryParam("maxEvents", maxEvents);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // The URI is computed for this argument even when debug logging is off.
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        // The request, NotificationSnapshot as the target type and both callbacks go to the
        // inherited getAsync, which decides how the callbacks are invoked.
        getAsync(ib, NotificationSnapshot.class, onSuccess, onError);
    }

    /**
     * Builds exactly the same request as getNotificationSnapshotAsync, so any change to the path
     * or parameters must be made in both methods.
     */
    @Override
    public void getNotificationSnapshotWithHeadersAsync(String notificationName,
                                                        Long logicalTimestamp,
                                                        Long maxEvents,
                                                        Consumer<WithHeaders<NotificationSnapshot>> onSuccess,
                                                        Consumer<Throwable> onError) {
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        if (logicalTimestamp == null) {
            throw new NullPointerException("logicalTimestamp is required");
        }

        WebTarget target = this.baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("snapshot");
        target = target.queryParam("logicalTimestamp", logicalTimestamp);
        if (maxEvents != null) {
            target = target.queryParam("maxEvents", maxEvents);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        getWithHeadersAsync(ib, NotificationSnapshot.class, onSuccess, onError);
    }

}
