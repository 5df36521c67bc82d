package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Rule;

import java.util.function.Consumer;

/**
 * <h3 id='getRule'>Get Rule</h3> This API is used to get a Rule
 * <p>
 * This is an asynchronous interface for the {@code GetRule} operation.
 */
public interface GetRuleAsync extends AutoCloseable {

    /**
     * Get Rule
     */
    void getRuleAsync(String ruleName,
                      Consumer<Rule> onSuccess,
                      Consumer<Throwable> onError);

    /**
     * Get Rule
     */
    void getRuleWithHeadersAsync(String ruleName,
                                 Consumer<WithHeaders<Rule>> onSuccess,
                                 Consumer<Throwable> onError);

}
