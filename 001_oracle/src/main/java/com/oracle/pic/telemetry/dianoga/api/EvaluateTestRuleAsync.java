/*
 * Callback-based counterpart to the blocking test-rule evaluation. Each method takes an
 * EvaluateTestRuleRequest and reports a list of RuleHistoryEntry values, plain or wrapped in
 * WithHeaders, to onSuccess, or a Throwable to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.EvaluateTestRuleRequest;
import com.oracle.pic.telemetry.dianoga.model.RuleHistoryEntry;

import java.util.List;
import java.util.function.Consumer;

public interface EvaluateTestRuleAsync extends AutoCloseable {
    void evaluateTestRuleAsync(EvaluateTestRuleRequest testRule, Consumer<List<RuleHistoryEntry>> onSuccess, Consumer<Throwable> onError);

    void evaluateTestRuleWithHeadersAsync(EvaluateTestRuleRequest testRule, Consumer<WithHeaders<List<RuleHistoryEntry>>> onSuccess, Consumer<Throwable> onError);
}
