package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Rule;

/**
 * <h3 id='getRule'>Get Rule</h3> This API is used to get a Rule
 * <p>
 * This is a synchronous interface for the {@code GetRule} operation.
 */
public interface GetRule extends AutoCloseable {


    /**
     * Get Rule
     */
    Rule getRule(String ruleName);


    /**
     * Get Rule
     */
    WithHeaders<Rule> getRuleWithHeaders(String ruleName);

}
