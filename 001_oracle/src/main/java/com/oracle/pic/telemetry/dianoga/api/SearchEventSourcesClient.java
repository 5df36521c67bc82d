/*
 * Blocking counterpart of the asynchronous event-source search. Each method builds a GET to
 * eventsources/search under the inherited baseTarget, adds the required query and the optional
 * limit and page, asks for application/json, and returns the inherited get or getWithHeaders
 * result directly. The two methods share every step except that last call.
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

public class SearchEventSourcesClient extends RestClient
        implements SearchEventSources {

    private static final Logger log = LoggerFactory.getLogger(SearchEventSourcesClient.class);

    /**
     * The constructors only forward to RestClient, which supplies the baseTarget used below.
     */
    public SearchEventSourcesClient(String endpoint) {
        super(endpoint);
    }

    public SearchEventSourcesClient(OracleHttpClientConfig config) {
        super(config);
    }

    public SearchEventSourcesClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList searchEventSources(String query,
                                     Integer limit,
                                     String page) {
        // A null query fails fast before any URI is built. Limit and page may be null, and then
        // they are left out of the request.
        if (query == null) {
            throw new NullPointerException("query is required");
        }
        WebTarget target = baseTarget.path("eventsources").path("search");

        // queryParam returns a new WebTarget, so without the reassignment the parameter would be
        // lost.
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
    public WithHeaders<IdList> searchEventSourcesWithHeaders(String query,
                                                             Integer limit,
                                                             String page) {
        // Returns the same IdList as searchEventSources, wrapped in WithHeaders by the inherited
        // getWithHeaders.
        if (query == null) {
            throw new NullPointerException("query is required");
        }
        WebTarget target = baseTarget.path("eventsources").path("search");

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
