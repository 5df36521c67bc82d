/*
 * Asynchronous client that lists rule IDs for one manager. Each method rejects a null manager,
 * builds GET rules/managedBy/{manager} on the inherited base target, adds component, limit and
 * page as query parameters when they are non-null, and asks for JSON. The base class's async
 * helpers then send the request and pass the IdList (or the IdList with response headers) to
 * onSuccess, or a failure to onError.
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

/**
 * ListRulesByManager implementation.
 */

public class ListRulesByManagerAsyncClient extends RestAsyncClient implements ListRulesByManagerAsync {
    private static final Logger log = LoggerFactory.getLogger(ListRulesByManagerAsyncClient.class);

    public ListRulesByManagerAsyncClient(String endpoint) {
        super(endpoint);
    }

    public ListRulesByManagerAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public ListRulesByManagerAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void listRulesByManagerAsync(
          String manager
        , String component
        , Integer limit
        , String page
        , Consumer<IdList> onSuccess
        , Consumer<Throwable> onError) {
        // Validation happens synchronously, before any request exists, so a null manager is thrown
        // to the caller instead of being passed to onError.
        if (manager == null) {
            throw new NullPointerException("manager is required");
        }

        // For manager "m1", component "c" and page "p2", the request is GET
        // rules/managedBy/m1?component=c&page=p2.
        WebTarget target = baseTarget
                .path("rules")
                .path("managedBy")
                .path(manager.toString());

        if (component != null) {
            target = target.queryParam("component", component);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        // The logged URI already includes the query parameters added above, and it is logged
        // before the async call is issued, whether or not the request later fails.
        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    @Override
    public void listRulesByManagerWithHeadersAsync(
          String manager
        , String component
        , Integer limit
        , String page
        , Consumer<WithHeaders<IdList>> onSuccess
        , Consumer<Throwable> onError) {
        if (manager == null) {
            throw new NullPointerException("manager is required");
        }

        WebTarget target = baseTarget
                .path("rules")
                .path("managedBy")
                .path(manager.toString());

        if (component != null) {
            target = target.queryParam("component", component);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        // This builds the same request as above; the helper wraps the decoded IdList in
        // WithHeaders for onSuccess.
        getWithHeadersAsync(ib, IdList.class, onSuccess, onError);
    }
}
