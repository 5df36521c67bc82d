package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationHistoryEntry;

import java.util.function.Consumer;

/**
 * Async REST interface for getNotificationHistory API.
 */
public interface GetNotificationHistoryAsync extends AutoCloseable {

    /**
     * Fetches a page of the notification history of a given notification.
     *
     * @param notificationName (required)
     * @param limit The maximum number of items to return.
     * @param page The page token at which to start retrieving results, usually taken from a previous list call.
     * @param onSuccess Will be invoked with the Page<NotificationHistoryEntry>
     * @param onError Will be invoked with an exception on a service or protocol error
     */
    void getNotificationHistoryAsync(String notificationName, Integer limit, String page, Consumer<Page<NotificationHistoryEntry>> onSuccess, Consumer<Throwable> onError);

    /**
     * Fetches a page of the notification history of a given notification, together with the response headers.
     *
     * @param notificationName (required)
     * @param limit The maximum number of items to return.
     * @param page The page token at which to start retrieving results, usually taken from a previous list call.
     * @param onSuccess Will be invoked with the WithHeaders<Page<NotificationHistoryEntry>>
     * @param onError Will be invoked with an exception on a service or protocol error
     */
    void getNotificationHistoryWithHeadersAsync(String notificationName, Integer limit, String page, Consumer<WithHeaders<Page<NotificationHistoryEntry>>> onSuccess, Consumer<Throwable> onError);
}
