package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.EventSourceHistoryEntry;

/**
 * Blocking contract for reading the alarm history of one event source, one page at a time. Pass a
 * null page first, then the opc-next-page value from the previous response; the WithHeaders
 * variant returns those headers. AutoCloseable permits try-with-resources.
 */
public interface GetHistoryByEventSourceId extends AutoCloseable {
    /**
     * Returns the Alarm history for an event source.
     *
     * @param eventSourceId The eventSourceId for which status history is to be retrieved
     * @param limit If indicated, limits the number of alarmEvents returned.
     * @param page For pagination of a list of alarmEvents. When this parameter is omitted to get the first page
    of results. To get the next page of results, set the page parameter to the value of the
    opc-next-page response header from the previous list,
     */
    Page<EventSourceHistoryEntry> getHistoryByEventSourceId(String eventSourceId, Integer limit, String page);

    /**
     * Returns the Alarm history for an event source.
     *
     * @param eventSourceId The eventSourceId for which status history is to be retrieved
     * @param limit If indicated, limits the number of alarmEvents returned.
     * @param page For pagination of a list of alarmEvents. When this parameter is omitted to get the first page
    of results. To get the next page of results, set the page parameter to the value of the
    opc-next-page response header from the previous list,
     */
    WithHeaders<Page<EventSourceHistoryEntry>> getHistoryByEventSourceIdWithHeaders(String eventSourceId, Integer limit,
           String page);
}
