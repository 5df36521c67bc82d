/*
 * Lists the event-source ids attached to a rule with a blocking GET on
 * rules/{ruleName}/eventSources, returning an IdList alone or together with the response headers.
 * Both methods follow the same steps: reject a null rule name, append limit and page only when
 * they are given, request JSON, log the final URI, and delegate to the inherited get or
 * getWithHeaders.
 */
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

public class GetEventSourcesForRuleClient extends RestClient implements GetEventSourcesForRule {
    private static final Logger log = LoggerFactory.getLogger(GetEventSourcesForRuleClient.class);

    public GetEventSourcesForRuleClient(String endpoint) {
        super(endpoint);
    }

    public GetEventSourcesForRuleClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetEventSourcesForRuleClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList getEventSourcesForRule(String ruleName, Integer limit, String page) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString())
                .path("eventSources");
        // Query parameters are added only for non-null arguments, and target is reassigned because
        // queryParam returns a new WebTarget; without that, each parameter would be lost. With
        // limit 10 and no page, the request goes to rules/{ruleName}/eventSources?limit=10.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        return get(ib, IdList.class);
    }

    @Override
    public WithHeaders<IdList> getEventSourcesForRuleWithHeaders(String ruleName, Integer limit, String page) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString())
                .path("eventSources");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // Use this variant when paging: the returned WithHeaders carries the response headers
        // along with the IdList, while the plain method above returns only the body.
        return getWithHeaders(ib, IdList.class);
    }
}
