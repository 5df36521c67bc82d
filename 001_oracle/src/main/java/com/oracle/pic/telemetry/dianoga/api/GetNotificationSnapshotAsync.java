package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationSnapshot;

import java.util.function.Consumer;

/**
 * Async REST interface for getNotificationSnapshot API.
 */
public interface GetNotificationSnapshotAsync extends AutoCloseable {

    /**
     * Fetches the snapshot of a given notification for a time range.
     *
     * @param notificationName the notification name
     * @param from start of the time range
     * @param to end of the time range
     * @param onSuccess Will be invoked with the NotificationSnapshot
     * @param onError Will be invoked with an exception on a service or protocol error
     */
    void getNotificationSnapshotAsync(String notificationName, Long from, Long to, Consumer<NotificationSnapshot> onSuccess, Consumer<Throwable> onError);

    /**
     * Fetches the snapshot of a given notification for a time range, together with the response headers.
     *
     * @param notificationName the notification name
     * @param from start of the time range
     * @param to end of the time range
     * @param onSuccess Will be invoked with the WithHeaders<NotificationSnapshot>
     * @param onError Will be invoked with an exception on a service or protocol error
     */
    void getNotificationSnapshotWithHeadersAsync(String notificationName, Long from, Long to, Consumer<WithHeaders<NotificationSnapshot>> onSuccess, Consumer<Throwable> onError);
}
