/*
 * Blocking client that lists notification IDs for one manager. Both methods require manager and
 * build GET notifications/managedBy/{manager} on the inherited base target, with optional
 * component, limit and page query parameters. They request JSON and return what the base class's
 * get helpers produce: either the IdList alone or the IdList wrapped with the response headers.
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
 * ListNotificationsByManager implementation
 */

public class ListNotificationsByManagerClient extends RestClient implements ListNotificationsByManager {
    private static final Logger log = LoggerFactory.getLogger(ListNotificationsByManagerClient.class);

    public ListNotificationsByManagerClient(String endpoint) {
        super(endpoint);
    }

    public ListNotificationsByManagerClient(OracleHttpClientConfig config) {
        super(config);
    }

    public ListNotificationsByManagerClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList listNotificationsByManager(
          String manager
        , String component
        , Integer limit
        , String page) {
        // Checked first because manager.toString() below would otherwise fail with an unexplained
        // NullPointerException; this message names the missing argument.
        if (manager == null) {
            throw new NullPointerException("manager is required");
        }

        WebTarget target = baseTarget
                .path("notifications")
                .path("managedBy")
                .path(manager.toString());

        // Each query parameter is added only when non-null, and the new WebTarget is reassigned
        // because JAX-RS targets are immutable; with every option null the URI is just
        // notifications/managedBy/{manager}.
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
        // get performs the call and decodes the JSON body into IdList; how error statuses surface
        // is decided by the base class.
        return get(ib, IdList.class);
    }

    @Override
    public WithHeaders<IdList> listNotificationsByManagerWithHeaders(
          String manager
        , String component
        , Integer limit
        , String page) {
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
        return getWithHeaders(ib, IdList.class);
    }
}
