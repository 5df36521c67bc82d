/*
 * Blocking client that deletes the suppression attached to a named notification. Both methods
 * build notifications/{notificationName}/suppression from the inherited base target, ask for JSON
 * and log the request at debug level before sending it. One passes the builder to the inherited
 * delete and returns nothing. The other passes it to deleteWithHeaders and returns the map that
 * call yields.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteSuppressionForNotificationClient extends RestClient implements DeleteSuppressionForNotification {
    private static final Logger log = LoggerFactory.getLogger(DeleteSuppressionForNotificationClient.class);

    public DeleteSuppressionForNotificationClient(String endpoint) {
        super(endpoint);
    }

    public DeleteSuppressionForNotificationClient(OracleHttpClientConfig config) {
        super(config);
    }

    public DeleteSuppressionForNotificationClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void deleteSuppressionForNotification(
            String notificationName
    ) {
        // A null name fails fast with a message naming the parameter, before the target is built.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        // The suppression segment comes after the name, so the request addresses a sub-resource of
        // the notification rather than the notification itself.
        WebTarget target = baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("suppression");

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "DELETE", target.getUri());

        delete(
                ib
        );
    }

    /**
     * Duplicates the request built in deleteSuppressionForNotification, so any path or header
     * change has to be made in both methods.
     */
    @Override
    public MultivaluedMap<String, String> deleteSuppressionForNotificationWithHeaders(
            String notificationName
    ) {
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        WebTarget target = baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("suppression");

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "DELETE", target.getUri());

        return deleteWithHeaders(
                ib
        );
    }
}
