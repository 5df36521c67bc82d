package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.RuleHistoryEntry;

import java.util.function.Consumer;

/**
 * Callback form of GetRuleHistory. The page is handed to onSuccess instead of being returned.
 */
public interface GetRuleHistoryAsync extends AutoCloseable {
    /**
     * Gets the evaluation history for a rule.
     * @param ruleName The ruleName (required)
     * @param limit For list pagination. The number of results to return in a page. (optional)
     * @param page For list pagination. The page to return. (optional)
     */
    void getRuleHistoryAsync(String ruleName, Integer limit, String page, Consumer<Page<RuleHistoryEntry>> onSuccess, Consumer<Throwable> onError);

    /**
     * Variant of getRuleHistoryAsync whose onSuccess also receives the response headers.
     */
    void getRuleHistoryWithHeadersAsync(String ruleName, Integer limit, String page, Consumer<WithHeaders<Page<RuleHistoryEntry>>> onSuccess, Consumer<Throwable> onError);
}
