/*
 * Blocking client that POSTs an EvaluateTestRuleRequest as JSON to rules/testEvaluation and
 * returns a RuleHistoryEntry list. Both methods follow the same steps: a null check, the fixed
 * target, a JSON Accept header and a debug log line. They then call the inherited list or
 * listWithHeaders with the verb, the body, the content type and a generic list type.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.EvaluateTestRuleRequest;
import com.oracle.pic.telemetry.dianoga.model.RuleHistoryEntry;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluateTestRuleClient extends RestClient implements EvaluateTestRule {
    private static final Logger log = LoggerFactory.getLogger(EvaluateTestRuleClient.class);

    public EvaluateTestRuleClient(String endpoint) {
        super(endpoint);
    }

    public EvaluateTestRuleClient(OracleHttpClientConfig config) {
        super(config);
    }

    public EvaluateTestRuleClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public List<RuleHistoryEntry> evaluateTestRule(
            EvaluateTestRuleRequest testRule
    ) {
        // Fails fast on a null request, so no request is ever sent without a body.
        if (testRule == null) {
            throw new NullPointerException("testRule is required");
        }

        WebTarget target = baseTarget
                .path("rules")
                .path("testEvaluation");

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());

        // The verb and content type go to the inherited helper as plain strings. The anonymous
        // GenericType carries the List<RuleHistoryEntry> type past erasure.
        return list(
                ib, "POST", testRule, "application/json",
                new GenericType<List<RuleHistoryEntry>>() {}
        );
    }

    /**
     * Builds the identical request to evaluateTestRule and changes only the helper, so keep the
     * two in step when changing the path or body.
     */
    @Override
    public WithHeaders<List<RuleHistoryEntry>> evaluateTestRuleWithHeaders(
            EvaluateTestRuleRequest testRule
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

        return listWithHeaders(
                ib, "POST", testRule, "application/json",
                new GenericType<List<RuleHistoryEntry>>() {}
        );
    }
}
