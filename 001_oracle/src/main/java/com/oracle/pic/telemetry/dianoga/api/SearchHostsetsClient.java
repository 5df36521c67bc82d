/*
 * Blocking hostset search over GET to hostsets/search under the inherited baseTarget. Both methods
 * reject a null query, add limit and page only when given, and set Accept to application/json.
 * They then return the inherited get result, or the getWithHeaders result, which wraps the same
 * IdList.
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

public class SearchHostsetsClient extends RestClient
        implements SearchHostsets {

    private static final Logger log = LoggerFactory.getLogger(SearchHostsetsClient.class);

    /**
     * The constructors only forward to RestClient, which owns baseTarget.
     */
    public SearchHostsetsClient(String endpoint) {
        super(endpoint);
    }

    public SearchHostsetsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public SearchHostsetsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList searchHostsets(String query,
                                 Integer limit,
                                 String page) {
        // Throws before any URI work, so a null query never reaches the server.
        if (query == null) {
            throw new NullPointerException("query is required");
        }
        WebTarget target = baseTarget.path("hostsets").path("search");

        // The reassignment is required because WebTarget.queryParam returns a new instance. Limit
        // 5 with no page yields hostsets/search?query=...&limit=5.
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
    public WithHeaders<IdList> searchHostsetsWithHeaders(String query,
                                                         Integer limit,
                                                         String page) {
        // Same checks and URI as searchHostsets; only the return wrapper differs.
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
        return getWithHeaders(ib, IdList.class);
    }

}
