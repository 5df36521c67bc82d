/*
 * Asynchronous client that lists notification IDs for one manager. Each method checks that manager
 * is present, builds GET notifications/managedBy/{manager} on the inherited base target, adds the
 * optional component, limit and page query parameters, and asks for JSON. It then passes the
 * request to the base class's async helpers, which deliver the IdList (alone or wrapped with
 * response headers) to onSuccess, or a failure to onError.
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
 * ListNotificationsByManager implementation
 */

public class ListNotificationsByManagerAsyncClient extends RestAsyncClient
        implements ListNotificationsByManagerAsync {
    private static final Logger log = LoggerFactory.getLogger(ListNotificationsByManagerAsyncClient.class);

    public ListNotificationsByManagerAsyncClient(String endpoint) {
        super(endpoint);
    }

    public ListNotificationsByManagerAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public ListNotificationsByManagerAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void listNotificationsByManagerAsync(
          String manager
        , String component
        , Integer limit
        , String page
        , Consumer<IdList> onSuccess
        , Consumer<Throwable> onError) {
        // The check runs before any request is built, so a missing manager surfaces as an
        // exception thrown straight to the caller rather than through onError.
        if (manager == null) {
            throw new NullPointerException("manager is required");
        }

        // Each path call appends one segment, so manager "m1" gives notifications/managedBy/m1;
        // the value is passed as given, and under JAX-RS path rules a '/' inside it is kept as a
        // separator.
        WebTarget target = baseTarget
                .path("notifications")
                .path("managedBy")
                .path(manager.toString());

        // Optional filters are added only when non-null, in the order component, limit, page;
        // component "c" with limit 10 gives notifications/managedBy/m1?component=c&limit=10.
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
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    @Override
    public void listNotificationsByManagerWithHeadersAsync(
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
                .path("notifications")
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
        // This builds the same request as above, but the helper keeps the response headers
        // alongside the decoded IdList.
        getWithHeadersAsync(ib, IdList.class, onSuccess, onError);
    }
}
