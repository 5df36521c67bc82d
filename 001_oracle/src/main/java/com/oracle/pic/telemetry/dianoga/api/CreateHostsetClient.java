/*
 * Creates a host set with a blocking JSON POST to the hostsets path below the client's endpoint.
 * Each method builds the target and request the same way, logs the call, and returns what the
 * inherited post helper gives back: either the decoded ResponseWithId or that value wrapped with
 * the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;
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
public class CreateHostsetClient extends RestClient implements CreateHostset {


    private static final Logger log = LoggerFactory.getLogger(CreateHostsetClient.class);

    public CreateHostsetClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public CreateHostsetClient(String endpoint) {
        super(endpoint);
    }

    public CreateHostsetClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * The request body is hostSetSpec sent as JSON, and the Accept header also asks for JSON in
     * return.
     */
    @Override
    public ResponseWithId createHostset(
        HostSet hostSetSpec
    ) {
        WebTarget target = baseTarget
            .path("hostsets");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return post(ib, hostSetSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

    /**
     * Sends the same request as createHostset; use this one when the caller needs the response
     * headers as well as the body.
     */
    @Override
    public WithHeaders<ResponseWithId> createHostsetWithHeaders(
        HostSet hostSetSpec
    ) {
        WebTarget target = baseTarget
            .path("hostsets");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, hostSetSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

}
