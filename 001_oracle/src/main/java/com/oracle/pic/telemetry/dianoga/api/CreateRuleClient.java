/*
 * Creates a rule with a blocking JSON POST to the rules path below the client's endpoint. Both
 * methods reject a null rule first. They then build the same target and request, log the call, and
 * return what the inherited post or postWithHeaders helper yields.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;
import com.oracle.pic.telemetry.dianoga.model.Rule;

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
public class CreateRuleClient extends RestClient implements CreateRule {


    /**
     * A per-class logger for request debug output.
     */
    private static final Logger log = LoggerFactory.getLogger(CreateRuleClient.class);

    public CreateRuleClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public CreateRuleClient(String endpoint) {
        super(endpoint);
    }

    public CreateRuleClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public ResponseWithId createRule(
        Rule ruleSpec
    ) {
        // A null rule fails with NullPointerException before any target is built or any request is
        // sent.
        if(ruleSpec == null) {
            throw new NullPointerException("ruleSpec is required");
        }
        WebTarget target = baseTarget
            .path("rules");
        Invocation.Builder ib = target.request();
        // Asks for JSON back; the JSON type passed to post is the type of the body being sent.
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return post(ib, ruleSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

    @Override
    public WithHeaders<ResponseWithId> createRuleWithHeaders(
        Rule ruleSpec
    ) {
        // Uses the same guard as createRule; this variant differs only in returning the headers
        // with the body.
        if(ruleSpec == null) {
            throw new NullPointerException("ruleSpec is required");
        }
        WebTarget target = baseTarget
            .path("rules");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, ruleSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

}
