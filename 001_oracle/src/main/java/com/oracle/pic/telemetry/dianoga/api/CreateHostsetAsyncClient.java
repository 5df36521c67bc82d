/*
 * Creates a host set without blocking the caller, by sending it as JSON in a POST to the hostsets
 * path below the client's endpoint. Both methods build the same target and request, log the call,
 * and hand off to an inherited helper. The outcome reaches the caller only through onSuccess or
 * onError, and the two methods differ only in whether the ResponseWithId arrives wrapped with the
 * response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;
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
public class CreateHostsetAsyncClient extends RestAsyncClient implements CreateHostsetAsync {


    /**
     * Named after this class, so its debug output can be switched on apart from other clients.
     */
    private static final Logger log = LoggerFactory.getLogger(CreateHostsetAsyncClient.class);

    /**
     * The constructors only forward to RestAsyncClient; baseTarget, used below, is inherited and
     * not declared here.
     */
    public CreateHostsetAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public CreateHostsetAsyncClient(String endpoint) {
        super(endpoint);
    }

    public CreateHostsetAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public void createHostsetAsync(
        HostSet hostSetSpec,
        Consumer<ResponseWithId> onSuccess,
        Consumer<Throwable> onError
    ) {
        // Appends one segment to the base target, so an endpoint ending in /api yields
        // .../api/hostsets.
        WebTarget target = baseTarget
            .path("hostsets");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // The URI for this argument is built even when debug logging is off.
        log.debug("Client request: {} {}", "POST", target.getUri());
        postAsync(ib, hostSetSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }

    @Override
    public void createHostsetWithHeadersAsync(
        HostSet hostSetSpec,
        Consumer<WithHeaders<ResponseWithId>> onSuccess,
        Consumer<Throwable> onError
    ) {
        WebTarget target = baseTarget
            .path("hostsets");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        postWithHeadersAsync(ib, hostSetSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }

}
