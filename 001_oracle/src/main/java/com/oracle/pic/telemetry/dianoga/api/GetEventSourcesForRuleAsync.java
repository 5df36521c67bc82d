package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

/**
 * Callback form of GetEventSourcesForRule: the methods return nothing, the list arrives through
 * onSuccess and request failures through onError. limit and page may be null to leave them out. A
 * null ruleName is rejected before any request is made.
 */
public interface GetEventSourcesForRuleAsync extends AutoCloseable {
    /**
     * Gets the list of eventSources associated with the provided alarmRuleId.
     *
     * @param ruleName the alarmRuleId associated with the list of eventSources to be retrieved
     * @param limit If indicated, limits the number of eventSourceIds returned.
     * @param page For pagination of a list of eventSources. When this parameter is omitted to get the first
    page of eventSources. To get the next page of eventSources, set the page parameter to the value of the
    opc-next-page response header from the previous list,
     */
    void getEventSourcesForRuleAsync(String ruleName, Integer limit, String page, Consumer<IdList> onSuccess,
                                                  Consumer<Throwable> onError);

    /**
     * Gets the list of eventSources associated with the provided alarmRuleId.
     *
     * @param ruleName the alarmRuleId associated with the list of eventSources to be retrieved
     * @param limit If indicated, limits the number of eventSourceIds returned.
     * @param page For pagination of a list of eventSources. When this parameter is omitted to get the first
    page of eventSources. To get the next page of eventSources, set the page parameter to the value of the
    opc-next-page response header from the previous list,
     */
    void getEventSourcesForRuleWithHeadersAsync(String ruleName, Integer limit, String page,
                                                         Consumer<WithHeaders<IdList>> onSuccess,
                                                         Consumer<Throwable> onError);
}
