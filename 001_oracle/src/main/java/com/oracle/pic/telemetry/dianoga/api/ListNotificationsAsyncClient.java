/*
 * Asynchronous client that lists notification IDs. Both methods build a GET on the notifications
 * path of the inherited base target, add the optional limit and page query parameters, ask for
 * JSON, and hand the request to the base class's async helpers. Those helpers report the result
 * through onSuccess or onError. The two methods differ only in whether onSuccess also receives the
 * response headers.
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
 * ListNotifications implementation
 */

public class ListNotificationsAsyncClient extends RestAsyncClient implements ListNotificationsAsync {
    private static final Logger log = LoggerFactory.getLogger(ListNotificationsAsyncClient.class);

    public ListNotificationsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public ListNotificationsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public ListNotificationsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Neither argument is required, so with both null the request is a bare GET on notifications;
     * with limit 20 and page "p2" the URI becomes notifications?limit=20&page=p2.
     */
    @Override
    public void listNotificationsAsync(
          Integer limit
        , String page
        , Consumer<IdList> onSuccess
        , Consumer<Throwable> onError) {

        WebTarget target = baseTarget
                .path("notifications");

        // WebTarget is immutable, so each queryParam result must be reassigned; null values are
        // skipped because JAX-RS queryParam rejects them.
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
    public void listNotificationsWithHeadersAsync(
          Integer limit
        , String page
        , Consumer<WithHeaders<IdList>> onSuccess
        , Consumer<Throwable> onError) {

        WebTarget target = baseTarget
                .path("notifications");

        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        // This builds the same request as above, but the helper wraps the IdList in WithHeaders
        // before passing it to onSuccess.
        getWithHeadersAsync(ib, IdList.class, onSuccess, onError);
    }
}
