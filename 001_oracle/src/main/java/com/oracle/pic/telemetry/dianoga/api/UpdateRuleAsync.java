package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Rule;

import java.util.function.Consumer;

/**
 * Async client definition for Dianoga.
 */

public interface UpdateRuleAsync extends AutoCloseable {

    /**
     * Updates a Rule by its identifier
     *
     * @param ruleName The rule identifier
     * @param ruleSpec The rule to be updated
     */
    void updateRuleAsync(
                String ruleName,
                Rule ruleSpec,
                Consumer<Rule> onSuccess,
                Consumer<Throwable> onError);

    /**
     * Updates a Rule by its identifier
     *
     * @param ruleName The rule identifier
     * @param ruleSpec The rule to be updated
     */
    void updateRuleWithHeadersAsync(
                String ruleName,
                Rule ruleSpec,
                Consumer<WithHeaders<Rule>> onSuccess,
                Consumer<Throwable> onError);
}
