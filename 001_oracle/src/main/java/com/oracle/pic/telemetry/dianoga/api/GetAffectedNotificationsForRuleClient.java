package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocking client for the affected-notifications lookup. The plain and WithHeaders methods build
 * the same request.
 */
public class GetAffectedNotificationsForRuleClient extends RestClient implements GetAffectedNotificationsForRule {

    /**
     * Creates a new GetAffectedNotificationsForRuleClient from an endpoint URL, an OracleHttpClientConfig instance,
     * or an HTTP client and an endpoint URI.
     */
    public GetAffectedNotificationsForRuleClient(String endpoint) {
        super(endpoint);
    }

    public GetAffectedNotificationsForRuleClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetAffectedNotificationsForRuleClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Obtains the ids of the notifications affected by the given rule.
     *
     * @param ruleName The name of the rule.
     *
     * @param nextToken For list pagination. The boundary marker returned in a previous page response.
     *
     * @param limit For list pagination. The maximum number of records to return in a single page.
     *
     * @return Instance of IdList.
     */
    @Override
    public IdList getAffectedNotificationsForRule(String ruleName, String nextToken, Integer limit) {
        // Only null is rejected, and it is rejected before the target is built, so a missing rule
        // name sends and logs nothing.
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("rules")
            .path(ruleName.toString())
            .path("affectedNotifications");

        // nextToken is the boundary marker from a previous page. It is sent only when non-null, as
        // is limit; limit has no range check here.
        if (nextToken != null) {
            target = target.queryParam("nextToken", nextToken);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Returns the IdList for this page only; following pages require another call with the
        // next token.
        return get(ib, IdList.class);
    }

    /**
     * Same request as getAffectedNotificationsForRule; only the response handling differs, via
     * getWithHeaders.
     */
    @Override
    public WithHeaders<IdList> getAffectedNotificationsForRuleWithHeaders(String ruleName, String nextToken, Integer limit) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("rules")
            .path(ruleName.toString())
            .path("affectedNotifications");

        if (nextToken != null) {
            target = target.queryParam("nextToken", nextToken);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, IdList.class);
    }

    private static final Logger log = LoggerFactory.getLogger(GetAffectedNotificationsForRuleClient.class);
}
