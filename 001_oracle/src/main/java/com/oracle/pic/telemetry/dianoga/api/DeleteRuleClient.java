/*
 * Blocking client for deleting a rule by name. Both methods build the same rules/{ruleName} target
 * with a JSON Accept header and log the verb and URI at debug level. deleteRule hands the request
 * to the inherited delete and returns nothing. deleteRuleWithHeaders passes it to
 * deleteWithHeaders and returns the multivalued map that call gives back.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteRuleClient extends RestClient implements DeleteRule {
    private static final Logger log = LoggerFactory.getLogger(DeleteRuleClient.class);

    public DeleteRuleClient(String endpoint) {
        super(endpoint);
    }

    public DeleteRuleClient(OracleHttpClientConfig config) {
        super(config);
    }

    public DeleteRuleClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void deleteRule(
            String ruleName
    ) {
        // A null name is rejected up front with a message that names the parameter, before any
        // target is built.
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }

        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString());

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "DELETE", target.getUri());

        delete(
                ib
        );
    }

    /**
     * Builds the same request as deleteRule and differs only in the inherited helper it calls, so
     * a change to the path or headers must be made in both methods.
     */
    @Override
    public MultivaluedMap<String, String> deleteRuleWithHeaders(
            String ruleName
    ) {
        if (ruleName == null) {
            throw new NullPointerException("ruleName is required");
        }

        WebTarget target = baseTarget
                .path("rules")
                .path(ruleName.toString());

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "DELETE", target.getUri());

        return deleteWithHeaders(
                ib
        );
    }
}
