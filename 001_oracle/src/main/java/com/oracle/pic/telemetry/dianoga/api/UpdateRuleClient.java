/*
 * Synchronous client that updates a rule by POSTing a Rule as JSON to rules/{ruleName} under the
 * inherited baseTarget and reading the reply back as a Rule. Both methods reject null arguments,
 * build the target, request JSON, log the method and URI, and then call an inherited helper.
 * updateRule returns the parsed Rule, and updateRuleWithHeaders returns it as WithHeaders<Rule>
 * through postWithHeaders. The constructors only forward to RestClient.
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
 * Sync client implementation for Dianoga.
 */
public class UpdateRuleClient
        extends RestClient
        implements UpdateRule {

    /**
     * Logger named after this class. The annotation only suppresses the field-hiding warning.
     */
    @SuppressWarnings("hiding")
    private static final Logger log = LoggerFactory.getLogger(UpdateRuleClient.class);

    public UpdateRuleClient(String endpoint) {
        super(endpoint);

    }

    public UpdateRuleClient(OracleHttpClientConfig config) {
        super(config);

    }

    public UpdateRuleClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);

    }

    /**
     * Updates a Rule by its identifier
     *
     * @param ruleName The rule identifier
     * @param ruleSpec The rule to be updated
     * @return {@link Rule}
     */
    @Override
    public Rule updateRule(
                String ruleName,
                Rule ruleSpec) {
        // Nulls are rejected before any request is built, so nothing is sent for a missing name or
        // spec.
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        if (ruleSpec == null) {
            throw new NullPointerException("ruleSpec is required");
        }
        // For the name "r1" the target is <base>/rules/r1. A slash in the name would add another
        // path segment.
        WebTarget target = this.baseTarget.path("rules").path(ruleName.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        // ruleSpec goes out as the application/json body, and Rule.class makes the helper read the
        // reply as a Rule.
        return post(ib, ruleSpec, MediaType.APPLICATION_JSON, Rule.class);
    }


    /**
     * Updates a Rule by its identifier
     *
     * @param ruleName The rule identifier
     * @param ruleSpec The rule to be updated
     * @return {@link Rule}
     */
    @Override
    public WithHeaders<Rule> updateRuleWithHeaders(
                String ruleName,
                Rule ruleSpec) {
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

        return postWithHeaders(ib, ruleSpec, MediaType.APPLICATION_JSON, Rule.class);
    }

}
