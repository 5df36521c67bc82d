package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.RuleHistoryEntry;

/**
 * Blocking access to a rule's evaluation history. Instances are AutoCloseable, so close them when
 * done, for example with try-with-resources.
 */
public interface GetRuleHistory extends AutoCloseable {
    /**
     * Gets the evaluation history for a rule.
     * @param ruleName The ruleName (required)
     * @param limit For list pagination. The number of results to return in a page. (optional)
     * @param page For list pagination. The page to return. (optional)
     * @return a page of history entries
     */
    Page<RuleHistoryEntry> getRuleHistory(String ruleName, Integer limit, String page);

    /**
     * Same request as getRuleHistory, but the response headers are returned along with the page.
     */
    WithHeaders<Page<RuleHistoryEntry>> getRuleHistoryWithHeaders(String ruleName, Integer limit, String page);
}
