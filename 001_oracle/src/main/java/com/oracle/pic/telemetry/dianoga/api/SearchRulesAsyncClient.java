/*
 * Sends non-blocking GET requests to rules/search under the inherited baseTarget, with results
 * delivered by callbacks. Both methods require a non-null query, add limit and page only when they
 * are present, and request application/json. They differ only in the last inherited call: getAsync
 * gives the bare IdList, and getWithHeadersAsync wraps it in WithHeaders.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchRulesAsyncClient extends RestAsyncClient
        implements SearchRulesAsync {

    private static final Logger log = LoggerFactory.getLogger(SearchRulesAsyncClient.class);

    /**
     * The constructors only forward to RestAsyncClient, which supplies baseTarget.
     */
    public SearchRulesAsyncClient(String endpoint) {
        super(endpoint);
    }

    public SearchRulesAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public SearchRulesAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void searchRulesAsync(String query,
                                        Integer limit,
                                        String page,
                                        Consumer<IdList> onSuccess,
                                        Consumer<Throwable> onError) {
        // The exception is thrown synchronously to the caller, bypassing onError, and nothing is
        // sent.
        if (query == null) {
            throw new NullPointerException("query is required");
        }

        WebTarget target = baseTarget.path("rules").path("search");

        // Reassigned because queryParam returns a new WebTarget. Query "x", limit 3 and page null
        // produce rules/search?query=x&limit=3.
        target = target.queryParam("query", query);
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        // Logs the full URI, query string included, at debug level.
        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    @Override
    public void searchRulesWithHeadersAsync(String query,
                                        Integer limit,
                                        String page,
                                        Consumer<WithHeaders<IdList>> onSuccess,
                                        Consumer<Throwable> onError) {
        // Same request as searchRulesAsync, but onSuccess receives WithHeaders of IdList.
        if (query == null) {
            throw new NullPointerException("query is required");
        }

        WebTarget target = baseTarget.path("rules").path("search");

        target = target.queryParam("query", query);
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());
        getWithHeadersAsync(ib, IdList.class, onSuccess, onError);
    }

}
