/*
 * Asynchronous client that fetches one rule by name. Each method rejects a null ruleName, appends
 * rules/{ruleName} to the inherited baseTarget, asks for JSON and logs the URI. It then passes the
 * request, Rule as the target type and the callbacks to an inherited helper. The two methods
 * differ only in whether onSuccess receives the Rule alone or wrapped in WithHeaders.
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
 * <h3 id='getRule'>Get Rule</h3> This API is used to get a Rule
 * <p>
 * This is an asynchronous client for the {@code GetRule} operation.
 */
public class GetRuleAsyncClient extends RestAsyncClient implements GetRuleAsync {

    private static final Logger log = LoggerFactory.getLogger(GetRuleAsyncClient.class);

    public GetRuleAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetRuleAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetRuleAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Example: ruleName "high-cpu" gives GET {base}/rules/high-cpu; a null ruleName throws here
     * before the request is handed off, so onError is not called for it.
     */
    @Override
    public void getRuleAsync(String ruleName, Consumer<Rule> onSuccess, Consumer<Throwable> onError) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }

        // No query parameters are added; a '/' inside ruleName is kept by WebTarget.path and
        // yields extra segments.
        WebTarget target = this.baseTarget
                .path("rules")
                .path(ruleName.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        // The inherited getAsync receives Rule.class so the JSON body can be read into a Rule for
        // onSuccess.
        getAsync(ib, Rule.class, onSuccess, onError);
    }

    /**
     * Same request as getRuleAsync, so path changes must go into both.
     */
    @Override
    public void getRuleWithHeadersAsync(String ruleName, Consumer<WithHeaders<Rule>> onSuccess, Consumer<Throwable> onError) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }

        WebTarget target = this.baseTarget
                .path("rules")
                .path(ruleName.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        getWithHeadersAsync(ib, Rule.class, onSuccess, onError);
    }

}
