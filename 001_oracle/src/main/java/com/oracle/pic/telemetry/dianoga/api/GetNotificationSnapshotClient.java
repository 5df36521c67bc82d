/*
 * Blocking counterpart of the snapshot client. Both methods validate notificationName and
 * logicalTimestamp, build GET notifications/{name}/snapshot under the inherited baseTarget with
 * logicalTimestamp and an optional maxEvents as query parameters, and request JSON. Each returns
 * what the inherited get or getWithHeaders helper produces. The two methods repeat the request
 * construction and differ only in whether the caller receives the NotificationSnapshot alone or
 * wrapped with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationSnapshot;

import java.net.URI;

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
 * This is a synchronous client for the {@code GetNotificationSnapshot} operation.
 */
public class GetNotificationSnapshotClient extends RestClient implements GetNotificationSnapshot {

    private static final Logger log = LoggerFactory.getLogger(GetNotificationSnapshotClient.class);

    public GetNotificationSnapshotClient(String endpoint) {
        super(endpoint);
    }

    public GetNotificationSnapshotClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetNotificationSnapshotClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Example: ("disk", 7L, 100L) yields GET
     * {base}/notifications/disk/snapshot?logicalTimestamp=7&maxEvents=100, while ("disk", 7L,
     * null) leaves maxEvents off.
     */
    @Override
    public NotificationSnapshot getNotificationSnapshot(String notificationName, Long logicalTimestamp, Long maxEvents) {
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        // logicalTimestamp is mandatory here although maxEvents is not; a null fails before any
        // network call.
        if (logicalTimestamp == null) {
            throw new NullPointerException("logicalTimestamp is required");
        }

        WebTarget target = this.baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("snapshot");
        // queryParam returns a new WebTarget, hence the reassignment; without it the parameter
        // would be lost.
        target = target.queryParam("logicalTimestamp", logicalTimestamp);
        if (maxEvents != null) {
            target = target.queryParam("maxEvents", maxEvents);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        // The call blocks until the inherited get returns the body read as NotificationSnapshot;
        // nothing here catches, so any exception it throws reaches the caller.
        return get(ib, NotificationSnapshot.class);
    }

    /**
     * Same request as getNotificationSnapshot; keep the two in step when the path or parameters
     * change.
     */
    @Override
    public WithHeaders<NotificationSnapshot> getNotificationSnapshotWithHeaders(String notificationName, Long logicalTimestamp, Long maxEvents) {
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

        return getWithHeaders(ib, NotificationSnapshot.class);
    }

}
