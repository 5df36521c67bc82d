package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;

import java.util.function.Consumer;

/**
 * Async REST interface for getNotification API.
 */
public interface GetNotificationAsync extends AutoCloseable {

    /**
     * Fetches the notification with a given name.
     *
     * @param notificationName (required)
     * @param onSuccess Will be invoked with the Notification
     * @param onError Will be invoked with an exception on a service or protocol error
     */
    void getNotificationAsync(String notificationName, Consumer<Notification> onSuccess, Consumer<Throwable> onError);

    /**
     * Fetches the notification with a given name, together with the response headers.
     *
     * @param notificationName (required)
     * @param onSuccess Will be invoked with the WithHeaders<Notification>
     * @param onError Will be invoked with an exception on a service or protocol error
     */
    void getNotificationWithHeadersAsync(String notificationName, Consumer<WithHeaders<Notification>> onSuccess, Consumer<Throwable> onError);
}
