package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Rule;

/**
 * Sync client definition for Dianoga.
 */
public interface UpdateRule extends AutoCloseable {

    /**
     * Updates a Rule by its identifier
     *
     * @param ruleName The rule identifier
     * @param ruleSpec The rule to be updated
     * @return {@link Rule}
     */
    Rule updateRule(
                String ruleName,
                Rule ruleSpec);

    /**
     * Updates a Rule by its identifier
     *
     * @param ruleName The rule identifier
     * @param ruleSpec The rule to be updated
     * @return {@link Rule}
     */
    WithHeaders<Rule> updateRuleWithHeaders(
                String ruleName,
                Rule ruleSpec);
}
