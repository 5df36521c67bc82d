/*
 * Deletes a host set with a blocking HTTP DELETE on the hostsets/{id} path below the client's
 * endpoint. Both methods reject a null id, build the same target and request, and log the call.
 * One returns nothing, and the other returns the response headers from the inherited
 * deleteWithHeaders.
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
public class DeleteHostsetClient extends RestClient implements DeleteHostset {


    private static final Logger log = LoggerFactory.getLogger(DeleteHostsetClient.class);

    public DeleteHostsetClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public DeleteHostsetClient(String endpoint) {
        super(endpoint);
    }

    public DeleteHostsetClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public void deleteHostset(
        String hostsetId
    ) {
        // Fails fast with NullPointerException, so no request is built for a missing id.
        if(hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        // An endpoint ending in /api plus the id h1 gives .../api/hostsets/h1; a slash inside the
        // id is kept and splits it into more segments.
        WebTarget target = baseTarget
            .path("hostsets")
            .path(hostsetId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        delete(ib);
    }

    @Override
    public MultivaluedMap<String, String> deleteHostsetWithHeaders(
        String hostsetId
    ) {
        if(hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        WebTarget target = baseTarget
            .path("hostsets")
            .path(hostsetId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        // No response type is passed, so only the headers are returned.
        return deleteWithHeaders(ib);
    }

}
