/*
 * Blocking contract for evaluating an EvaluateTestRuleRequest, returning a list of
 * RuleHistoryEntry values either on its own or wrapped in WithHeaders.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.EvaluateTestRuleRequest;
import com.oracle.pic.telemetry.dianoga.model.RuleHistoryEntry;

import java.util.List;

public interface EvaluateTestRule extends AutoCloseable {
    List<RuleHistoryEntry> evaluateTestRule(EvaluateTestRuleRequest testRule);

    WithHeaders<List<RuleHistoryEntry>> evaluateTestRuleWithHeaders(EvaluateTestRuleRequest testRule);
}
