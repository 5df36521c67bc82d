/*
 * Blocking counterpart of the async history client: each call sends an HTTP GET to
 * rules/{ruleName}/history under the inherited baseTarget and returns one page of RuleHistoryEntry
 * values. Both methods share the same steps: reject a null ruleName, add the optional limit and
 * page query parameters, request JSON and log the final URI. They then read the response through
 * an inherited list-page helper. getRuleHistoryWithHeaders differs only in also returning the
 * response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.RuleHistoryEntry;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRuleHistoryClient extends RestClient implements GetRuleHistory {

    private static final Logger log = LoggerFactory.getLogger(GetRuleHistoryClient.class);

    /**
     * Create a GetRuleHistoryClient with a given endpoint.
     */
    public GetRuleHistoryClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a GetRuleHistoryClient with a given HTTP client configuration.
     */
    public GetRuleHistoryClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a GetRuleHistoryClient to use a given HTTP client and HTTP endpoint URI.
     */
    public GetRuleHistoryClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public Page<RuleHistoryEntry> getRuleHistory(String ruleName, Integer limit, String page) {
        // A null ruleName fails fast with NullPointerException before any request; there is no
        // default rule.
        if (ruleName == null) throw new NullPointerException("ruleName is required");
        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString())
                .path("history");
        // Each parameter is added only when non-null and must be reassigned, because queryParam
        // returns a new target. limit=5 with page="p2" gives ...?limit=5&page=p2, in that order.
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        // The element type is passed as a GenericType so the list type survives erasure; the Page
        // returned is whatever listPage builds from the response.
        return this.listPage(ib,
                new GenericType<List<RuleHistoryEntry>>() {});
    }

    @Override
    public WithHeaders<Page<RuleHistoryEntry>> getRuleHistoryWithHeaders(String ruleName, Integer limit, String page) {
        if (ruleName == null) throw new NullPointerException("ruleName is required");
        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString())
                .path("history");
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        // This uses the same builder steps as getRuleHistory; only the helper differs, returning
        // the page together with the response headers.
        return this.listPageWithHeaders(ib,
                new GenericType<List<RuleHistoryEntry>>() {});
    }
}
