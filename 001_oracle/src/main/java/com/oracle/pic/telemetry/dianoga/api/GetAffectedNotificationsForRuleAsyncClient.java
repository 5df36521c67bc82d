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
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Non-blocking client. Its methods return nothing and report outcomes only through the supplied
 * callbacks.
 */
public class GetAffectedNotificationsForRuleAsyncClient extends RestAsyncClient implements GetAffectedNotificationsForRuleAsync {

    /**
     * Creates a new GetAffectedNotificationsForRuleAsyncClient from an endpoint URL, an OracleHttpClientConfig instance,
     * or an HTTP client and an endpoint URI.
     */
    public GetAffectedNotificationsForRuleAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetAffectedNotificationsForRuleAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetAffectedNotificationsForRuleAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Obtains the ids of the notifications affected by the given rule.
     *
     * @param ruleName The name of the rule.
     *
     * @param nextToken For list pagination. The boundary marker returned in a previous page response.
     *
     * @param limit For list pagination. The maximum number of records to return in a single page.
     *
     * @param onSuccess Consumer that handles a successful call, taking Instance of IdList
     * @param onError Consumer that handles an unsuccessful call
     */
    @Override
    public void getAffectedNotificationsForRuleAsync(String ruleName, String nextToken, Integer limit, Consumer<IdList> onSuccess, Consumer<Throwable> onError) {
        // A null ruleName throws here on the caller's thread before any request is built; it never
        // reaches onError.
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("rules")
            .path(ruleName.toString())
            .path("affectedNotifications");

        // Null nextToken or limit is left out of the query. WebTarget is immutable, so each added
        // parameter must be assigned back to target.
        if (nextToken != null) {
            target = target.queryParam("nextToken", nextToken);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());
        // Hands the request to RestAsyncClient; the IdList or the failure arrives only through
        // onSuccess or onError.
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    /**
     * Mirrors getAffectedNotificationsForRuleAsync, with the same path and parameters; keep the
     * two in step.
     */
    @Override
    public void getAffectedNotificationsForRuleWithHeadersAsync(String ruleName, String nextToken, Integer limit, Consumer<WithHeaders<IdList>> onSuccess, Consumer<Throwable> onError) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("rules")
            .path(ruleName.toString())
            .path("affectedNotifications");

        if (nextToken != null) {
            target = target.queryParam("nextToken", nextToken);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());
        getWithHeadersAsync(ib, IdList.class, onSuccess, onError);
    }

    private static final Logger log = LoggerFactory.getLogger(GetAffectedNotificationsForRuleAsyncClient.class);
}
