package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

/**
 * Extends AutoCloseable, so callers should close implementations, for example with
 * try-with-resources.
 */
public interface GetAffectedNotificationsForRule extends AutoCloseable {

    /**
     * Obtains the ids of the notifications affected by the given rule.
     *
     * @param ruleName The name of the rule.
     *
     * @param nextToken For list pagination. The boundary marker returned in a previous page response.
     *
     * @param limit For list pagination. The maximum number of records to return in a single page.
     *
     * @return Instance of IdList.
     */
    IdList getAffectedNotificationsForRule(String ruleName, String nextToken, Integer limit);
    /**
     * Same call, with the response headers kept alongside the IdList.
     */
    WithHeaders<IdList> getAffectedNotificationsForRuleWithHeaders(String ruleName, String nextToken, Integer limit);
}
