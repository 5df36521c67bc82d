/*
 * Lists rule names with a blocking HTTP GET on the rules path under the inherited baseTarget and
 * returns the body read as an IdList. Both methods build the same request: optional limit and page
 * query parameters, a JSON Accept type and a debug log of the final URI. getRulesWithHeaders also
 * returns the response headers alongside the list. There is no required argument, so no argument
 * check runs before the request.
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

public class GetRulesClient extends RestClient implements GetRules {

    private static final Logger log = LoggerFactory.getLogger(GetRulesClient.class);

    /**
     * Create a GetRulesClient with a given endpoint.
     */
    public GetRulesClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a GetRulesClient with a given HTTP client configuration.
     */
    public GetRulesClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a GetRulesClient to use a given HTTP client and HTTP endpoint URI.
     */
    public GetRulesClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList getRules(Integer limit, String page) {
        WebTarget target = baseTarget
                .path("rules");
        // Null arguments are left out of the query, and the new target from queryParam must be
        // reassigned. With both arguments null, the request is a bare GET .../rules.
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        // IdList.class is a plain class token because the body is read as one object, not as a
        // generic list.
        return this.get(ib,
                IdList.class);
    }

    @Override
    public WithHeaders<IdList> getRulesWithHeaders(Integer limit, String page) {
        WebTarget target = baseTarget
                .path("rules");
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        // This is the same request as getRules; the helper returns the IdList paired with the
        // response headers.
        return this.getWithHeaders(ib,
                IdList.class);
    }
}
