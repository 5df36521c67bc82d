/*
 * Creates a rule without blocking the caller, by sending it as JSON in a POST to the rules path
 * below the client's endpoint. Each method first rejects a null rule. It then builds the target
 * and request, logs the call, and passes everything to an inherited async helper that reports
 * through the consumers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;
import com.oracle.pic.telemetry.dianoga.model.Rule;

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
public class CreateRuleAsyncClient extends RestAsyncClient implements CreateRuleAsync {


    private static final Logger log = LoggerFactory.getLogger(CreateRuleAsyncClient.class);

    public CreateRuleAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public CreateRuleAsyncClient(String endpoint) {
        super(endpoint);
    }

    public CreateRuleAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    @Override
    public void createRuleAsync(
        Rule ruleSpec,
        Consumer<ResponseWithId> onSuccess,
        Consumer<Throwable> onError
    ) {
        // A null rule throws here on the caller's thread before any request is made, so onError is
        // never called for it.
        if(ruleSpec == null) {
            throw new NullPointerException("ruleSpec is required");
        }
        // An endpoint ending in /api yields .../api/rules.
        WebTarget target = baseTarget
            .path("rules");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        // ResponseWithId.class tells the helper which type the reply is read as before it is
        // handed to onSuccess.
        postAsync(ib, ruleSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }

    @Override
    public void createRuleWithHeadersAsync(
        Rule ruleSpec,
        Consumer<WithHeaders<ResponseWithId>> onSuccess,
        Consumer<Throwable> onError
    ) {
        // Uses the same null guard as createRuleAsync, so the error is thrown directly rather than
        // passed to onError.
        if(ruleSpec == null) {
            throw new NullPointerException("ruleSpec is required");
        }
        WebTarget target = baseTarget
            .path("rules");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        postWithHeadersAsync(ib, ruleSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }

}
