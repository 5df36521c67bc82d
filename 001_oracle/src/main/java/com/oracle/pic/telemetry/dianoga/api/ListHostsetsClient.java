/*
 * Lists hostset names with a blocking HTTP GET on the hostsets path under the inherited baseTarget
 * and returns the body read as an IdList. Both methods build the request the same way: optional
 * limit and page query parameters, a JSON Accept type and a debug log of the final URI.
 * listHostsetsWithHeaders also returns the response headers. The paging values are passed through
 * as given, with no range check on limit.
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

public class ListHostsetsClient extends RestClient implements ListHostsets {

    private static final Logger log = LoggerFactory.getLogger(ListHostsetsClient.class);

    /**
     * Create a ListHostsetsClient with a given endpoint.
     */
    public ListHostsetsClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a ListHostsetsClient with a given HTTP client configuration.
     */
    public ListHostsetsClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a ListHostsetsClient to use a given HTTP client and HTTP endpoint URI.
     */
    public ListHostsetsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList listHostsets(Integer limit, String page) {
        WebTarget target = baseTarget
                .path("hostsets");
        // Each non-null value adds one query parameter, in the order limit then page. With both
        // arguments null, the request is a bare GET .../hostsets.
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        return this.get(ib,
                IdList.class);
    }

    @Override
    public WithHeaders<IdList> listHostsetsWithHeaders(Integer limit, String page) {
        WebTarget target = baseTarget
                .path("hostsets");
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        // This is the same request as listHostsets; only the helper differs, returning the IdList
        // together with the response headers.
        return this.getWithHeaders(ib,
                IdList.class);
    }
}
