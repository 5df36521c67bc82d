package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationHistoryEntry;

/**
 * REST interface for getNotificationHistory API.
 */
public interface GetNotificationHistory extends AutoCloseable {

    /**
     * Returns a page of the notification history of a given notification.
     *
     * @param notificationName (required)
     * @param limit The maximum number of items to return.
     * @param page The page token at which to start retrieving results, usually taken from a previous list call.
     * @return Page<NotificationHistoryEntry>
     */
    Page<NotificationHistoryEntry> getNotificationHistory(String notificationName, Integer limit, String page);

    /**
     * Returns a page of the notification history of a given notification, together with the response headers.
     *
     * @param notificationName (required)
     * @param limit The maximum number of items to return.
     * @param page The page token at which to start retrieving results, usually taken from a previous list call.
     * @return WithHeaders<Page<NotificationHistoryEntry>>
     */
    WithHeaders<Page<NotificationHistoryEntry>> getNotificationHistoryWithHeaders(String notificationName, Integer limit, String page);
}
