/*
 * Sends non-blocking GET requests to notifications/search under the inherited baseTarget and
 * reports results through callbacks. Both methods require a query, add limit and page only when
 * they are non-null, and ask for application/json. The plain method ends in getAsync with a bare
 * IdList, and the headers method ends in getWithHeadersAsync with a WithHeaders wrapper.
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

public class SearchNotificationsAsyncClient extends RestAsyncClient
        implements SearchNotificationsAsync {

    private static final Logger log = LoggerFactory.getLogger(SearchNotificationsAsyncClient.class);

    /**
     * The constructors only delegate to RestAsyncClient, which provides baseTarget.
     */
    public SearchNotificationsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public SearchNotificationsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public SearchNotificationsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void searchNotificationsAsync(String query,
                                        Integer limit,
                                        String page,
                                        Consumer<IdList> onSuccess,
                                        Consumer<Throwable> onError) {
        // Null query surfaces as an exception thrown by this call itself; onError is never reached
        // and nothing is sent.
        if (query == null) {
            throw new NullPointerException("query is required");
        }

        WebTarget target = baseTarget.path("notifications").path("search");

        // queryParam returns a fresh WebTarget, so target must be reassigned. Query "q", limit 20
        // and page "t" give notifications/search?query=q&limit=20&page=t.
        target = target.queryParam("query", query);
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        // The debug log shows the whole URI, so query values appear in logs.
        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    @Override
    public void searchNotificationsWithHeadersAsync(String query,
                                        Integer limit,
                                        String page,
                                        Consumer<WithHeaders<IdList>> onSuccess,
                                        Consumer<Throwable> onError) {
        // Identical request construction to searchNotificationsAsync; only the callback's type and
        // the final inherited call differ.
        if (query == null) {
            throw new NullPointerException("query is required");
        }

        WebTarget target = baseTarget.path("notifications").path("search");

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
