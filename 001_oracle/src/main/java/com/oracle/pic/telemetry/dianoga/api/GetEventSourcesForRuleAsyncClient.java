/*
 * Asks for the event-source ids tied to a rule through a non-blocking GET on
 * rules/{ruleName}/eventSources, delivering an IdList, optionally with response headers, to
 * callbacks the caller supplies. Each method validates the rule name, appends the optional limit
 * and page query parameters, requests JSON, logs the URI and passes the builder plus both
 * consumers to the inherited getAsync or getWithHeadersAsync. The methods return void, so results
 * reach the caller only through onSuccess or onError.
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
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetEventSourcesForRuleAsyncClient extends RestAsyncClient implements GetEventSourcesForRuleAsync {
    private static final Logger log = LoggerFactory.getLogger(GetEventSourcesForRuleAsyncClient.class);

    public GetEventSourcesForRuleAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetEventSourcesForRuleAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetEventSourcesForRuleAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void getEventSourcesForRuleAsync(String ruleName, Integer limit, String page, Consumer<IdList> onSuccess,
                                                         Consumer<Throwable> onError) {
        // A null rule name is thrown on the caller's thread before the async helper runs, so
        // neither onSuccess nor onError is invoked in that case.
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString())
                .path("eventSources");
        // WebTarget is immutable, so each queryParam result must be assigned back to target, and a
        // null limit or page leaves that parameter out of the URL. Example: limit 50 and page "p2"
        // for rule r1 give rules/r1/eventSources?limit=50&page=p2 under the base target.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, IdList.class, onSuccess, onError);
    }

    @Override
    public void getEventSourcesForRuleWithHeadersAsync(String ruleName, Integer limit, String page,
                                                                    Consumer<WithHeaders<IdList>> onSuccess,
                                                                    Consumer<Throwable> onError) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString())
                .path("eventSources");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        getWithHeadersAsync(ib, IdList.class, onSuccess, onError);
    }
}
