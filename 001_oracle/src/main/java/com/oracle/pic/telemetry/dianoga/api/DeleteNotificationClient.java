/*
 * Deletes a notification with a blocking HTTP DELETE on the notifications/{name} path below the
 * client's endpoint. Both methods reject a null name, build the same target and request, and log
 * the call. One returns nothing, and the other returns the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for the REST API
 */
public class DeleteNotificationClient extends RestClient implements DeleteNotification {


    /**
     * A per-class logger for request debug output.
     */
    private static final Logger log = LoggerFactory.getLogger(DeleteNotificationClient.class);

    public DeleteNotificationClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public DeleteNotificationClient(String endpoint) {
        super(endpoint);
    }

    public DeleteNotificationClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public void deleteNotification(
        String notificationName
    ) {
        // A null name fails here before any target is built.
        if(notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }
        // path returns a new target each time, so baseTarget stays unchanged between calls; a
        // slash in the name adds segments.
        WebTarget target = baseTarget
            .path("notifications")
            .path(notificationName.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        delete(ib);
    }

    @Override
    public MultivaluedMap<String, String> deleteNotificationWithHeaders(
        String notificationName
    ) {
        if(notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }
        WebTarget target = baseTarget
            .path("notifications")
            .path(notificationName.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        // Returns the headers from the inherited deleteWithHeaders; no body type is passed, so no
        // body is decoded.
        return deleteWithHeaders(ib);
    }

}
