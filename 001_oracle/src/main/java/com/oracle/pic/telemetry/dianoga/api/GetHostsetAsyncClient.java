/*
 * Looks up one host set by id without blocking, sending GET hostsets/{hostsetId} with a JSON
 * accept type. The decoded HostSet, or a WithHeaders wrapper around it, goes to onSuccess, and
 * failures go to onError. The two methods build the same request and differ only in whether they
 * call the inherited getAsync or getWithHeadersAsync.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHostsetAsyncClient extends RestAsyncClient implements GetHostsetAsync {
    private static final Logger log = LoggerFactory.getLogger(GetHostsetAsyncClient.class);

    public GetHostsetAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetHostsetAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetHostsetAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void getHostsetAsync(String hostsetId, Consumer<HostSet> onSuccess, Consumer<Throwable> onError) {
        // A null id is reported by throwing at once on the caller's thread, not through onError,
        // because this check runs before the async helper is reached.
        if (hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("hostsets")
                .path(hostsetId.toString());
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // The logged URI comes from the same target the builder was created from, so it shows
        // exactly the path the request will use.
        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, HostSet.class, onSuccess, onError);
    }

    @Override
    public void getHostsetWithHeadersAsync(String hostsetId, Consumer<WithHeaders<HostSet>> onSuccess,
                                                        Consumer<Throwable> onError) {
        if (hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("hostsets")
                .path(hostsetId.toString());
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        getWithHeadersAsync(ib, HostSet.class, onSuccess, onError);
    }
}
