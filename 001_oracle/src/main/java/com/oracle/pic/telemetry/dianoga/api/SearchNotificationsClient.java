/*
 * Blocking notification search with GET to notifications/search under the inherited baseTarget.
 * Each method validates the query, appends the optional limit and page when they are non-null,
 * sets Accept to application/json, and returns the inherited get result directly. The headers
 * variant returns the same IdList wrapped in WithHeaders instead.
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

public class SearchNotificationsClient extends RestClient
        implements SearchNotifications {

    private static final Logger log = LoggerFactory.getLogger(SearchNotificationsClient.class);

    /**
     * The constructors only forward to RestClient, the source of baseTarget.
     */
    public SearchNotificationsClient(String endpoint) {
        super(endpoint);
    }

    public SearchNotificationsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public SearchNotificationsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList searchNotifications(String query,
                                      Integer limit,
                                      String page) {
        // Rejects a null query up front. Null limit or page only means the parameter is omitted.
        if (query == null) {
            throw new NullPointerException("query is required");
        }
        WebTarget target = baseTarget.path("notifications").path("search");

        // Without the reassignment the parameter would be dropped, since WebTarget is immutable.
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
        return get(ib, IdList.class);
    }

    @Override
    public WithHeaders<IdList> searchNotificationsWithHeaders(String query,
                                                              Integer limit,
                                                              String page) {
        // Same validation and URI as searchNotifications, returned through getWithHeaders.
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
        return getWithHeaders(ib, IdList.class);
    }

}
