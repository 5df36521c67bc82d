/*
 * Blocking client that fetches one rule by name. Both methods reject a null ruleName, build GET
 * rules/{ruleName} under the inherited baseTarget, request JSON, and return what the inherited get
 * or getWithHeaders produces for Rule. They differ only in whether the response headers come back
 * with the Rule.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Rule;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h3 id='getRule'>Get Rule</h3> This API is used to get a Rule
 * <p>
 * This is a synchronous client for the {@code GetRule} operation.
 */
public class GetRuleClient extends RestClient implements GetRule {

    private static final Logger log = LoggerFactory.getLogger(GetRuleClient.class);

    public GetRuleClient(String endpoint) {
        super(endpoint);
    }

    public GetRuleClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetRuleClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Example: "high-cpu" gives GET {base}/rules/high-cpu; a null name throws a
     * NullPointerException before any request is built.
     */
    @Override
    public Rule getRule(String ruleName) {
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

        // The call blocks until the inherited get returns the body read as a Rule; nothing here
        // catches its exceptions.
        return get(ib, Rule.class);
    }

    /**
     * Same request as getRule; keep the two in step when the path changes.
     */
    @Override
    public WithHeaders<Rule> getRuleWithHeaders(String ruleName) {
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

        return getWithHeaders(ib, Rule.class);
    }

}
