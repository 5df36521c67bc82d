/*
 * Fetches one page of a named rule's evaluation history over HTTP GET without blocking. Results
 * and failures go to the onSuccess and onError callbacks the caller supplies. Each method builds
 * the URI rules/{ruleName}/history under the inherited baseTarget, adds limit and page only when
 * given, asks for JSON and logs the final URI. It then hands the builder and the element type to
 * an inherited list-page helper. The two methods differ only in whether the callback receives the
 * page alone or wrapped with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.RuleHistoryEntry;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRuleHistoryAsyncClient extends RestAsyncClient implements GetRuleHistoryAsync {
    private static final Logger log = LoggerFactory.getLogger(GetRuleHistoryAsyncClient.class);

    /**
     * Create a GetRuleHistoryAsyncClient with a given endpoint.
     */
    public GetRuleHistoryAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a GetRuleHistoryAsyncClient with a given HTTP client configuration.
     */
    public GetRuleHistoryAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a GetRuleHistoryAsyncClient to use a given HTTP client and HTTP endpoint URI.
     */
    public GetRuleHistoryAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void getRuleHistoryAsync(String ruleName, Integer limit, String page, Consumer<Page<RuleHistoryEntry>> onSuccess, Consumer<Throwable> onError) {
        // A null ruleName throws here, on the caller's thread and before any request is built, so
        // it never reaches onError.
        if (ruleName == null) throw new NullPointerException("ruleName is required");
        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString())
                .path("history");
        // WebTarget is immutable, so each queryParam result must be reassigned. A null argument is
        // left out of the query: limit=20 with page=null gives
        // .../rules/{ruleName}/history?limit=20.
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous GenericType subclass keeps List<RuleHistoryEntry> available at runtime
        // despite erasure, so the helper can read the body as a list of entries.
        listPageAsync(ib, new GenericType<List<RuleHistoryEntry>>() {}, onSuccess, onError);
    }

    @Override
    public void getRuleHistoryWithHeadersAsync(String ruleName, Integer limit, String page, Consumer<WithHeaders<Page<RuleHistoryEntry>>> onSuccess, Consumer<Throwable> onError) {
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

        // The request steps are the same as getRuleHistoryAsync; only the helper differs, so the
        // callback also gets the response headers.
        listPageWithHeadersAsync(ib, new GenericType<List<RuleHistoryEntry>>() {}, onSuccess, onError);
    }
}
