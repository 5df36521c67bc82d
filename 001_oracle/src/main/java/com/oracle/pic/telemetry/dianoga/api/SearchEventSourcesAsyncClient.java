/*
 * Sends non-blocking GET requests to eventsources/search under the inherited baseTarget and passes
 * the decoded IdList to caller-supplied callbacks. Both methods build the same URI: two path
 * segments, the required query parameter, and limit and page only when they are non-null, with an
 * Accept header of application/json. They differ only in the inherited call they end with:
 * getAsync delivers the bare IdList, while getWithHeadersAsync wraps it in WithHeaders.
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

public class SearchEventSourcesAsyncClient extends RestAsyncClient
        implements SearchEventSourcesAsync {

    private static final Logger log = LoggerFactory.getLogger(SearchEventSourcesAsyncClient.class);

    /**
     * Each constructor only forwards to RestAsyncClient, which supplies the baseTarget that both
     * search methods extend.
     */
    public SearchEventSourcesAsyncClient(String endpoint) {
        super(endpoint);
    }

    public SearchEventSourcesAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public SearchEventSourcesAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void searchEventSourcesAsync(String query,
                                        Integer limit,
                                        String page,
                                        Consumer<IdList> onSuccess,
                                        Consumer<Throwable> onError) {
        // A null query is thrown on the caller's thread before any request is built, so onError is
        // not called in this case.
        if (query == null) {
            throw new NullPointerException("query is required");
        }

        WebTarget target = baseTarget.path("eventsources").path("search");

        // WebTarget in JAX-RS is immutable, so each queryParam result must replace target. For
        // query "cpu", limit 10 and page null, the URI ends in
        // eventsources/search?query=cpu&limit=10.
        target = target.queryParam("query", query);
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        // The debug line includes the full query string, so query text shows up in logs when debug
        // is on.
        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, IdList.class, onSuccess, onError);
    }
    @Override
    public void searchEventSourcesWithHeadersAsync(String query,
                                                   Integer limit,
                                                   String page,
                                                   Consumer<WithHeaders<IdList>> onSuccess,
                                                   Consumer<Throwable> onError) {
        // Validation and URI are the same as in searchEventSourcesAsync; only the success callback
        // type differs.
        if (query == null) {
            throw new NullPointerException("query is required");
        }

        WebTarget target = baseTarget.path("eventsources").path("search");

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
