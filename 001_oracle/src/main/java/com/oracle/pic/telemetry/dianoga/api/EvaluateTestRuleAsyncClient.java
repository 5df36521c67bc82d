/*
 * Posts a test rule request to rules/testEvaluation without blocking and delivers a list of
 * RuleHistoryEntry values through callbacks. Both methods build the same target from the inherited
 * base target, request JSON and log the call at debug level. Each then passes the builder, the
 * POST verb, the request body with its JSON content type and a generic list type to an inherited
 * helper. The two methods differ only in whether they call listAsync or listWithHeadersAsync.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.EvaluateTestRuleRequest;
import com.oracle.pic.telemetry.dianoga.model.RuleHistoryEntry;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluateTestRuleAsyncClient extends RestAsyncClient implements EvaluateTestRuleAsync {
    private static final Logger log = LoggerFactory.getLogger(EvaluateTestRuleAsyncClient.class);

    public EvaluateTestRuleAsyncClient(String endpoint) {
        super(endpoint);
    }

    public EvaluateTestRuleAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public EvaluateTestRuleAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void evaluateTestRuleAsync(
            EvaluateTestRuleRequest testRule,
            Consumer<List<RuleHistoryEntry>> onSuccess, Consumer<Throwable> onError
    ) {
        // A null body is rejected here by throwing, so it never reaches the inherited helper or
        // the onError callback.
        if (testRule == null) {
            throw new NullPointerException("testRule is required");
        }

        // testEvaluation is a fixed segment, not a rule name, so the target is the same for every
        // call.
        WebTarget target = baseTarget
                .path("rules")
                .path("testEvaluation");

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());

        // The anonymous GenericType subclass keeps the List<RuleHistoryEntry> element type at
        // runtime, which a plain class literal would lose to erasure.
        listAsync(
                ib, "POST", testRule, "application/json",
                new GenericType<List<RuleHistoryEntry>>() {},
                onSuccess, onError
        );
    }

    /**
     * Builds the identical request to evaluateTestRuleAsync and swaps only the helper, so keep the
     * two methods in step.
     */
    @Override
    public void evaluateTestRuleWithHeadersAsync(
            EvaluateTestRuleRequest testRule,
            Consumer<WithHeaders<List<RuleHistoryEntry>>> onSuccess, Consumer<Throwable> onError
    ) {
        if (testRule == null) {
            throw new NullPointerException("testRule is required");
        }

        WebTarget target = baseTarget
                .path("rules")
                .path("testEvaluation");

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());

        listWithHeadersAsync(
                ib, "POST", testRule, "application/json",
                new GenericType<List<RuleHistoryEntry>>() {},
                onSuccess, onError
        );
    }
}
