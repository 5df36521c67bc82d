/*
 * Asynchronous client that updates a hostset by sending the HostSet as a JSON body in a POST to
 * hostsets/{hostsetId} under the inherited baseTarget. Both methods check their inputs, build the
 * target, set a JSON Accept header and log the request. They then pass everything, including the
 * caller's onSuccess and onError consumers, to an inherited async helper. Because both return
 * void, the outcome of the request reaches the caller only through those consumers. The
 * WithHeaders variant differs only in calling postWithHeadersAsync and in the type its success
 * consumer receives.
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
 * Async client implementation for Dianoga.
 */
public class UpdateHostsetAsyncClient
        extends RestAsyncClient
        implements UpdateHostsetAsync {

    @SuppressWarnings("hiding")
    private static final Logger log = LoggerFactory.getLogger(UpdateHostsetAsyncClient.class);

    public UpdateHostsetAsyncClient(String endpoint) {
        super(endpoint);

    }

    public UpdateHostsetAsyncClient(OracleHttpClientConfig config) {
        super(config);

    }

    public UpdateHostsetAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);

    }

    /**
     * Update an existing hostset
     *
     * @param hostsetId The hostset identifier
     * @param hostsetSpec The hostset definition
     */
    @Override
    public void updateHostsetAsync(
                String hostsetId,
                HostSet hostsetSpec,
                Consumer<ResponseWithId> onSuccess,
                Consumer<Throwable> onError) {
        // These checks throw a NullPointerException directly to the caller before any request
        // starts, so neither callback runs for a missing hostsetId or hostsetSpec. The consumers
        // themselves are not checked here.
        if (hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        if (hostsetSpec == null) {
            throw new NullPointerException("hostsetSpec is required");
        }
        // For hostsetId "hs1" the request goes to <base>/hostsets/hs1. Because path returns a new
        // WebTarget, baseTarget is not altered.
        WebTarget target = this.baseTarget.path("hostsets").path(hostsetId.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        postAsync(ib, hostsetSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }


    /**
     * Update an existing hostset
     *
     * @param hostsetId The hostset identifier
     * @param hostsetSpec The hostset definition
     */
    @Override
    public void updateHostsetWithHeadersAsync(
                String hostsetId,
                HostSet hostsetSpec,
                Consumer<WithHeaders<ResponseWithId>> onSuccess,
                Consumer<Throwable> onError) {
        if (hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        if (hostsetSpec == null) {
            throw new NullPointerException("hostsetSpec is required");
        }
        WebTarget target = this.baseTarget.path("hostsets").path(hostsetId.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        postWithHeadersAsync(ib, hostsetSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }

}
