/*
 * Fetches a single host set with a blocking GET on hostsets/{hostsetId}, asking for JSON. It
 * returns the HostSet that the inherited get decodes or, through getWithHeaders, the same result
 * with the response headers attached. Both methods repeat the same validate, build, accept and log
 * steps.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHostsetClient extends RestClient implements GetHostset {
    private static final Logger log = LoggerFactory.getLogger(GetHostsetClient.class);

    public GetHostsetClient(String endpoint) {
        super(endpoint);
    }

    public GetHostsetClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetHostsetClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public HostSet getHostset(String hostsetId) {
        // Without this check the toString call below would still fail on null, but with no message
        // naming the parameter.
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
        return get(ib, HostSet.class);
    }

    @Override
    public WithHeaders<HostSet> getHostsetWithHeaders(String hostsetId) {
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
        // Choose this variant when the caller needs the response headers as well as the HostSet
        // body; the request itself is the same as in getHostset.
        return getWithHeaders(ib, HostSet.class);
    }
}
