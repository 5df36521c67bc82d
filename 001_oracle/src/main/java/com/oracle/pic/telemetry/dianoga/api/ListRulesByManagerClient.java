/*
 * Blocking client that lists rule IDs for one manager. Both methods require manager, build GET
 * rules/managedBy/{manager} on the inherited base target with optional component, limit and page
 * query parameters, and request JSON. They return the base class's decoded result, either the
 * IdList or the IdList together with the response headers.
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
 * ListRulesByManager implementation.
 */

public class ListRulesByManagerClient extends RestClient implements ListRulesByManager {
    private static final Logger log = LoggerFactory.getLogger(ListRulesByManagerClient.class);

    public ListRulesByManagerClient(String endpoint) {
        super(endpoint);
    }

    public ListRulesByManagerClient(OracleHttpClientConfig config) {
        super(config);
    }

    public ListRulesByManagerClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList listRulesByManager(
        String manager
        , String component
        , Integer limit
        , String page
    ) {
        // manager fills a path segment and is dereferenced by toString below, so it is checked
        // before the target is built.
        if (manager == null) {
            throw new NullPointerException("manager is required");
        }

        WebTarget target = baseTarget
                .path("rules")
                .path("managedBy")
                .path(manager.toString());

        // Each filter is added only when non-null, and the reassignment is needed because
        // queryParam returns a new WebTarget; limit 10 alone gives rules/managedBy/m1?limit=10.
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
        // get sends the request built above and decodes the JSON body into IdList; error handling
        // lives in the base class.
        return get(ib, IdList.class);
    }

    @Override
    public WithHeaders<IdList> listRulesByManagerWithHeaders(
        String manager
        , String component
        , Integer limit
        , String page
    ) {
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
        return getWithHeaders(ib, IdList.class);
    }
}
