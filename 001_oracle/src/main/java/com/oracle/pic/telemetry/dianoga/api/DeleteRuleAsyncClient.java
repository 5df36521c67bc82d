/*
 * Sends a non-blocking DELETE for one rule. It builds the rules/{ruleName} target from the
 * inherited base target, asks for a JSON reply, logs the verb and URI at debug level, and hands
 * the request and the caller's callbacks to the inherited deleteAsync.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteRuleAsyncClient extends RestAsyncClient implements DeleteRuleAsync {
    private static final Logger log = LoggerFactory.getLogger(DeleteRuleAsyncClient.class);

    public DeleteRuleAsyncClient(String endpoint) {
        super(endpoint);
    }

    public DeleteRuleAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public DeleteRuleAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void deleteRuleAsync(
            String ruleName,
            Consumer<Void> onSuccess, Consumer<Throwable> onError
    ) {
        // The check runs before anything is dispatched, so a missing name is thrown straight to
        // the caller rather than reported through onError.
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }

        // WebTarget is immutable, so each path call yields a new target and the shared base target
        // is left unchanged; ruleName "r1" gives a target ending in rules/r1.
        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString());

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "DELETE", target.getUri());

        deleteAsync(
                ib,
                onSuccess, onError
        );
    }
}
