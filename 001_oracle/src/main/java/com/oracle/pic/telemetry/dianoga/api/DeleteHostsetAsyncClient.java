/*
 * Deletes a host set without blocking the caller. It checks the id, builds the hostsets/{id}
 * target below the endpoint, logs the call, and hands the request to the inherited deleteAsync,
 * which reports through the two consumers.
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
public class DeleteHostsetAsyncClient extends RestAsyncClient implements DeleteHostsetAsync {


    private static final Logger log = LoggerFactory.getLogger(DeleteHostsetAsyncClient.class);

    public DeleteHostsetAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public DeleteHostsetAsyncClient(String endpoint) {
        super(endpoint);
    }

    public DeleteHostsetAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public void deleteHostsetAsync(
        String hostsetId,
        Consumer<Void> onSuccess,
        Consumer<Throwable> onError
    ) {
        // A null id throws here on the caller's thread, before any request, and is never passed to
        // onError.
        if(hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        // The id becomes the second segment; WebTarget.path keeps any slash in it, so an id
        // containing a slash adds more segments.
        WebTarget target = baseTarget
            .path("hostsets")
            .path(hostsetId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        deleteAsync(ib, onSuccess, onError);
    }

}
