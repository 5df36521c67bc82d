package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.EventSourceHistoryEntry;

import java.util.function.Consumer;

/**
 * Callback form of GetHistoryByEventSourceId. Each call delivers one page to onSuccess or a
 * failure to onError. Fetching further pages means issuing another call with the next-page value
 * from the response headers.
 */
public interface GetHistoryByEventSourceIdAsync extends AutoCloseable {
    /**
     * Returns the Alarm history for an event source.
     *
     * @param eventSourceId The eventSourceId for which status history is to be retrieved
     * @param limit If indicated, limits the number of alarmEvents returned.
     * @param page For pagination of a list of alarmEvents. When this parameter is omitted to get the first page
    of results. To get the next page of results, set the page parameter to the value of the
    opc-next-page response header from the previous list,
     */
    void getHistoryByEventSourceIdAsync(String eventSourceId, Integer limit, String page,
                               Consumer<Page<EventSourceHistoryEntry>> onSuccess, Consumer<Throwable> onError);

    /**
     * Returns the Alarm history for an event source.
     *
     * @param eventSourceId The eventSourceId for which status history is to be retrieved
     * @param limit If indicated, limits the number of alarmEvents returned.
     * @param page For pagination of a list of alarmEvents. When this parameter is omitted to get the first page
    of results. To get the next page of results, set the page parameter to the value of the
    opc-next-page response header from the previous list,
     */
    void getHistoryByEventSourceIdWithHeadersAsync(String eventSourceId, Integer limit, String page,
                                          Consumer<WithHeaders<Page<EventSourceHistoryEntry>>> onSuccess,
                                          Consumer<Throwable> onError);
}
