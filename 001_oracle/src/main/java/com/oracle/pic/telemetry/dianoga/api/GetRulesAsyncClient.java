/*
 * Non-blocking form of the rule-name listing. Each method builds a GET on the rules path under the
 * inherited baseTarget, adds limit and page only when non-null, asks for JSON and logs the URI. It
 * then passes the builder, the IdList type and the two callbacks to an inherited async helper. The
 * method returns once the request is handed off; results and errors arrive only through onSuccess
 * and onError. The WithHeaders variant differs only in the callback payload.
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

public class GetRulesAsyncClient extends RestAsyncClient implements GetRulesAsync {
    private static final Logger log = LoggerFactory.getLogger(GetRulesAsyncClient.class);

    /**
     * Create a GetRulesAsyncClient with a given endpoint.
     */
    public GetRulesAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a GetRulesAsyncClient with a given HTTP client configuration.
     */
    public GetRulesAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a GetRulesAsyncClient to use a given HTTP client and HTTP endpoint URI.
     */
    public GetRulesAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void getRulesAsync(Integer limit, String page, Consumer<IdList> onSuccess, Consumer<Throwable> onError) {
        WebTarget target = baseTarget
                .path("rules");
        // Reassignment is needed because queryParam returns a new WebTarget; limit=50 with a null
        // page gives .../rules?limit=50.
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The debug log above runs before the hand-off, so it records the URI even if the request
        // later fails.
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    @Override
    public void getRulesWithHeadersAsync(Integer limit, String page, Consumer<WithHeaders<IdList>> onSuccess, Consumer<Throwable> onError) {
        WebTarget target = baseTarget
                .path("rules");
        if (limit != null) target = target.queryParam("limit", limit);
        if (page != null) target = target.queryParam("page", page);

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // This is the same request as getRulesAsync; only the helper differs, wrapping the IdList
        // with the response headers for onSuccess.
        getWithHeadersAsync(ib, IdList.class, onSuccess, onError);
    }
}
