/*
 * Creates a notification with a blocking JSON POST to the notifications path below the client's
 * endpoint. Both methods share the same target, Accept header and debug log line. Each then
 * returns what the inherited post or postWithHeaders helper yields for a ResponseWithId.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for the REST API
 */
public class CreateNotificationClient extends RestClient implements CreateNotification {


    /**
     * A per-class logger, so request logging for this client can be enabled on its own.
     */
    private static final Logger log = LoggerFactory.getLogger(CreateNotificationClient.class);

    public CreateNotificationClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public CreateNotificationClient(String endpoint) {
        super(endpoint);
    }

    public CreateNotificationClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public ResponseWithId createNotification(
        Notification notificationSpec
    ) {
        // path returns a new target, so baseTarget itself is left unchanged for later calls.
        WebTarget target = baseTarget
            .path("notifications");
        // The JSON type here only sets Accept; the type passed to post describes the body that is
        // sent.
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return post(ib, notificationSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

    @Override
    public WithHeaders<ResponseWithId> createNotificationWithHeaders(
        Notification notificationSpec
    ) {
        WebTarget target = baseTarget
            .path("notifications");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        // Returns the response headers together with the decoded body.
        return postWithHeaders(ib, notificationSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

}
