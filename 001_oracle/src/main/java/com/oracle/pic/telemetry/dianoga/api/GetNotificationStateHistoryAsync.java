package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationStateHistoryEntry;

import java.util.function.Consumer;

/**
 * <h3 id='getNotification-StateHistory'>Return the state history for the notification</h3> This API returns
 * the state history for the notification.
 * <p>
 * This is an asynchronous interface for the {@code GetNotificationStateHistory} operation.
 */
public interface GetNotificationStateHistoryAsync extends AutoCloseable {

    /**
     * Return the state history for the notification
     */
    void getNotificationStateHistoryAsync(String notificationName, Integer limit, String page,
                                          Consumer<Page<NotificationStateHistoryEntry>> onSuccess,
                                          Consumer<Throwable> onError);

    /**
     * Return the state history for the notification
     */
    void getNotificationStateHistoryWithHeadersAsync(String notificationName, Integer limit, String page,
                                                     Consumer<WithHeaders<Page<NotificationStateHistoryEntry>>> onSuccess,
                                                     Consumer<Throwable> onError);

}
