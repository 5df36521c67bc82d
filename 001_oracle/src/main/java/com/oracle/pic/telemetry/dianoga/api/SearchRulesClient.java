/*
 * Blocking rule search that issues GET to rules/search under the inherited baseTarget. Both
 * methods reject a null query, include limit and page only when they are non-null, and accept
 * application/json. The result of the inherited get or getWithHeaders is returned as is.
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

public class SearchRulesClient extends RestClient
        implements SearchRules {

    private static final Logger log = LoggerFactory.getLogger(SearchRulesClient.class);

    /**
     * The constructors only forward to RestClient, which holds baseTarget.
     */
    public SearchRulesClient(String endpoint) {
        super(endpoint);
    }

    public SearchRulesClient(OracleHttpClientConfig config) {
        super(config);
    }

    public SearchRulesClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList searchRules(String query,
                                     Integer limit,
                                     String page) {
        // A null query throws before any URI is built. Null limit or page leaves that parameter
        // out.
        if (query == null) {
            throw new NullPointerException("query is required");
        }
        WebTarget target = baseTarget.path("rules").path("search");

        // WebTarget is immutable, so dropping this reassignment would silently omit the parameter.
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
    public WithHeaders<IdList> searchRulesWithHeaders(String query,
                                                             Integer limit,
                                                             String page) {
        // Same checks and URI as searchRules; the IdList comes back wrapped in WithHeaders.
        if (query == null) {
            throw new NullPointerException("query is required");
        }
        WebTarget target = baseTarget.path("rules").path("search");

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
