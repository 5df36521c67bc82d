/*
 * Lists hostset names without blocking, through a GET on the hostsets path under the inherited
 * baseTarget. Each method adds the optional limit and page query parameters, asks for JSON and
 * logs the final URI. It then passes the builder, the IdList type and the two callbacks to an
 * inherited async helper, returning before any response arrives. The WithHeaders variant changes
 * only the callback payload, which also carries the response headers. There is no argument check.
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

public class ListHostsetsAsyncClient extends RestAsyncClient implements ListHostsetsAsync {
    private static final Logger log = LoggerFactory.getLogger(ListHostsetsAsyncClient.class);

    /**
     * Create a ListHostsetsAsyncClient with a given endpoint.
     */
    public ListHostsetsAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a ListHostsetsAsyncClient with a given HTTP client configuration.
     */
    public ListHostsetsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a ListHostsetsAsyncClient to use a given HTTP client and HTTP endpoint URI.
     */
    public ListHostsetsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void listHostsetsAsync(Integer limit, String page, Consumer<IdList> onSuccess, Consumer<Throwable> onError) {
        WebTarget target = baseTarget
                .path("hostsets");
        // Null parameters are left out rather than sent empty. limit=10 with page="xyz" gives
        // .../hostsets?limit=10&page=xyz, and since queryParam returns a new target, each result
        // is reassigned.
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The body is read as IdList, a single object, so a plain class token is enough.
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    @Override
    public void listHostsetsWithHeadersAsync(Integer limit, String page, Consumer<WithHeaders<IdList>> onSuccess, Consumer<Throwable> onError) {
        WebTarget target = baseTarget
                .path("hostsets");
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // This is the same request as listHostsetsAsync; only the helper differs, so onSuccess
        // receives the list with the response headers.
        getWithHeadersAsync(ib, IdList.class, onSuccess, onError);
    }
}
