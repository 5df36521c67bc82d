/*
 * Deletes a notification without blocking the caller. It rejects a null name, builds the
 * notifications/{name} target below the endpoint, logs the call, and hands it to the inherited
 * deleteAsync, which reports through onSuccess or onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;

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
public class DeleteNotificationAsyncClient extends RestAsyncClient implements DeleteNotificationAsync {


    private static final Logger log = LoggerFactory.getLogger(DeleteNotificationAsyncClient.class);

    public DeleteNotificationAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public DeleteNotificationAsyncClient(String endpoint) {
        super(endpoint);
    }

    public DeleteNotificationAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public void deleteNotificationAsync(
        String notificationName,
        Consumer<Void> onSuccess,
        Consumer<Throwable> onError
    ) {
        // This check throws on the caller's thread before any request, so a null name never
        // reaches onError.
        if(notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }
        // The name becomes the second segment, for example notifications/alerts; a slash in the
        // name is kept as a separator and adds segments.
        WebTarget target = baseTarget
            .path("notifications")
            .path(notificationName.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        deleteAsync(ib, onSuccess, onError);
    }

}
