package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationStateHistoryEntry;

/**
 * <h3 id='getNotification-StateHistory'>Return the state history for the notification</h3> This API returns
 * the state history for the notification.
 * <p>
 * This is a synchronous interface for the {@code GetNotificationStateHistory} operation.
 */
public interface GetNotificationStateHistory extends AutoCloseable {


    /**
     * Return the state history for the notification
     */
    Page<NotificationStateHistoryEntry> getNotificationStateHistory(String notificationName, Integer limit, String page);


    /**
     * Return the state history for the notification
     */
    WithHeaders<Page<NotificationStateHistoryEntry>> getNotificationStateHistoryWithHeaders(String notificationName, Integer limit, String page);

}
