/*
 * Blocking client that lists all notification IDs. Both methods build GET notifications on the
 * inherited base target, add limit and page as query parameters when given, and request JSON. They
 * return what the base class's get helpers decode: the plain IdList or the IdList paired with
 * response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ListNotifications implementation
 */

public class ListNotificationsClient extends RestClient implements ListNotifications {
    private static final Logger log = LoggerFactory.getLogger(ListNotificationsClient.class);

    public ListNotificationsClient(String endpoint) {
        super(endpoint);
    }

    public ListNotificationsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public ListNotificationsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList listNotifications(
          Integer limit
        , String page) {

        WebTarget target = baseTarget
                .path("notifications");

        // Both query parameters are optional; each queryParam result is reassigned because
        // WebTarget is immutable, and nulls are skipped because JAX-RS rejects null values. With
        // limit 5 and page null the URI is notifications?limit=5.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        return get(ib, IdList.class);
    }

    @Override
    public WithHeaders<IdList> listNotificationsWithHeaders(
          Integer limit
        , String page) {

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
        // This uses the same URI as listNotifications; only the helper differs, keeping the
        // response headers alongside the body.
        return getWithHeaders(ib, IdList.class);
    }
}
