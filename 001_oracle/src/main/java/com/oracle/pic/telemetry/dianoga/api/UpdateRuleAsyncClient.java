/*
 * Asynchronous client that updates a rule by POSTing a Rule as JSON to rules/{ruleName} under the
 * inherited baseTarget. The response is read back as a Rule, not a ResponseWithId. Both methods
 * check their arguments, build the target, ask for JSON and log the call, then give the builder,
 * the body and the caller's onSuccess and onError consumers to an inherited async helper. Since
 * they return void, the outcome of the request comes only through those consumers. The variants
 * differ only in postAsync versus postWithHeadersAsync and the matching success type.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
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
 * Async client implementation for Dianoga.
 */
public class UpdateRuleAsyncClient
        extends RestAsyncClient
        implements UpdateRuleAsync {

    /**
     * Logger bound to this class. The annotation just suppresses the field-hiding warning.
     */
    @SuppressWarnings("hiding")
    private static final Logger log = LoggerFactory.getLogger(UpdateRuleAsyncClient.class);

    public UpdateRuleAsyncClient(String endpoint) {
        super(endpoint);

    }

    public UpdateRuleAsyncClient(OracleHttpClientConfig config) {
        super(config);

    }

    public UpdateRuleAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);

    }

    /**
     * Updates a Rule by its identifier
     *
     * @param ruleName The rule identifier
     * @param ruleSpec The rule to be updated
     */
    @Override
    public void updateRuleAsync(
                String ruleName,
                Rule ruleSpec,
                Consumer<Rule> onSuccess,
                Consumer<Throwable> onError) {
        // A null ruleName or ruleSpec throws a NullPointerException to the caller before the async
        // helper is reached, so onError is not used for it.
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        if (ruleSpec == null) {
            throw new NullPointerException("ruleSpec is required");
        }
        // For ruleName "r1" the request goes to <base>/rules/r1. path returns a new target, so
        // baseTarget is reused unchanged.
        WebTarget target = this.baseTarget.path("rules").path(ruleName.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        // Rule.class is both the declared body type here and the type the response is read into,
        // so onSuccess receives a Rule.
        postAsync(ib, ruleSpec, MediaType.APPLICATION_JSON, Rule.class, onSuccess, onError);
    }


    /**
     * Updates a Rule by its identifier
     *
     * @param ruleName The rule identifier
     * @param ruleSpec The rule to be updated
     */
    @Override
    public void updateRuleWithHeadersAsync(
                String ruleName,
                Rule ruleSpec,
                Consumer<WithHeaders<Rule>> onSuccess,
                Consumer<Throwable> onError) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        if (ruleSpec == null) {
            throw new NullPointerException("ruleSpec is required");
        }
        WebTarget target = this.baseTarget.path("rules").path(ruleName.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        postWithHeadersAsync(ib, ruleSpec, MediaType.APPLICATION_JSON, Rule.class, onSuccess, onError);
    }

}
