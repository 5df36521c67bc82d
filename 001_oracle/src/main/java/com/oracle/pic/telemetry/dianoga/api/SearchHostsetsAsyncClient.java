/*
 * Sends non-blocking GET requests to hostsets/search under the inherited baseTarget and hands the
 * resulting IdList to callbacks. Both methods check the query, append it, and add limit and page
 * only when they are non-null, then request application/json. The plain variant ends in getAsync,
 * and the headers variant ends in getWithHeadersAsync, which delivers WithHeaders of IdList.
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

public class SearchHostsetsAsyncClient extends RestAsyncClient
        implements SearchHostsetsAsync {

    private static final Logger log = LoggerFactory.getLogger(SearchHostsetsAsyncClient.class);

    /**
     * The constructors only forward to RestAsyncClient; baseTarget comes from that superclass.
     */
    public SearchHostsetsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public SearchHostsetsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public SearchHostsetsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void searchHostsetsAsync(String query,
                                    Integer limit,
                                    String page,
                                    Consumer<IdList> onSuccess,
                                    Consumer<Throwable> onError) {
        // The null check throws directly to the caller rather than through onError, and no request
        // is sent.
        if (query == null) {
            throw new NullPointerException("query is required");
        }

        WebTarget target = baseTarget.path("hostsets").path("search");

        // Each queryParam yields a new WebTarget, hence the reassignment. Query "a", limit null
        // and page "p2" give hostsets/search?query=a&page=p2.
        target = target.queryParam("query", query);
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        // Logs the method and the full URI, including query values, at debug level.
        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    @Override
    public void searchHostsetsWithHeadersAsync(String query,
                                    Integer limit,
                                    String page,
                                    Consumer<WithHeaders<IdList>> onSuccess,
                                    Consumer<Throwable> onError) {
        // Builds the same request as searchHostsetsAsync; the success callback receives
        // WithHeaders instead of the bare IdList.
        if (query == null) {
            throw new NullPointerException("query is required");
        }

        WebTarget target = baseTarget.path("hostsets").path("search");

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
