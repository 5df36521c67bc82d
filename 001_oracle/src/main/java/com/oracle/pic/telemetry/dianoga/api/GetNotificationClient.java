/*
 * Fetches a single notification by name with a blocking GET to notifications/{name} under the
 * inherited baseTarget. Each method rejects a null name, asks for JSON and logs the URI. One
 * returns the decoded Notification, and the other returns it paired with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST client for getNotification.
 */
public class GetNotificationClient extends RestClient implements GetNotification {
    private static final Logger log = LoggerFactory.getLogger(GetNotificationClient.class);

    /**
     * The constructors forward to RestClient, which supplies baseTarget.
     */
    public GetNotificationClient(String endpoint) {
        super(endpoint);
    }

    public GetNotificationClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetNotificationClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public Notification getNotification(String notificationName) {

        // A null name throws NullPointerException, and no request is made.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        // The name is appended as a path segment, so "disk-full" requests notifications/disk-full.
        WebTarget target = baseTarget.path("notifications").path(notificationName.toString());

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        // The body is read as a Notification and returned once the call completes.
        return get(ib, Notification.class);
    }

    /**
     * Sends the same request as getNotification; getWithHeaders returns the Notification together
     * with the response headers.
     */
    @Override
    public WithHeaders<Notification> getNotificationWithHeaders(String notificationName) {

        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        WebTarget target = baseTarget.path("notifications").path(notificationName.toString());

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, Notification.class);
    }
}
