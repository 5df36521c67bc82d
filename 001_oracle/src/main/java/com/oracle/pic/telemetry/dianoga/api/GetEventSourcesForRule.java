package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

/**
 * Blocking contract for listing the event source ids of a rule. To page, pass a null page first,
 * then the opc-next-page value from the previous response; the WithHeaders variant returns those
 * headers. Extending AutoCloseable lets callers use try-with-resources.
 */
public interface GetEventSourcesForRule extends AutoCloseable {
    /**
     * Gets the list of eventSources associated with the provided alarmRuleId.
     *
     * @param ruleName the alarmRuleId associated with the list of eventSources to be retrieved
     * @param limit If indicated, limits the number of eventSourceIds returned.
     * @param page For pagination of a list of eventSources. When this parameter is omitted to get the first
    page of eventSources. To get the next page of eventSources, set the page parameter to the value of the
    opc-next-page response header from the previous list,
     */
    IdList getEventSourcesForRule(String ruleName, Integer limit, String page);

    /**
     * Gets the list of eventSources associated with the provided alarmRuleId.
     *
     * @param ruleName the alarmRuleId associated with the list of eventSources to be retrieved
     * @param limit If indicated, limits the number of eventSourceIds returned.
     * @param page For pagination of a list of eventSources. When this parameter is omitted to get the first
    page of eventSources. To get the next page of eventSources, set the page parameter to the value of the
    opc-next-page response header from the previous list,
     */
    WithHeaders<IdList> getEventSourcesForRuleWithHeaders(String ruleName, Integer limit, String page);
}
