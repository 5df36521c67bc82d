package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.util.function.Consumer;

/**
 * Async client definition for Dianoga.
 */

public interface UpdateNotificationAsync extends AutoCloseable {

    /**
     * Updates a notification by its identifier
     *
     * @param notificationName The notification identifier
     * @param notificationSpec The notification to be updated
     */
    void updateNotificationAsync(
                String notificationName,
                Notification notificationSpec,
                Consumer<ResponseWithId> onSuccess,
                Consumer<Throwable> onError);

    /**
     * Updates a notification by its identifier
     *
     * @param notificationName The notification identifier
     * @param notificationSpec The notification to be updated
     */
    void updateNotificationWithHeadersAsync(
                String notificationName,
                Notification notificationSpec,
                Consumer<WithHeaders<ResponseWithId>> onSuccess,
                Consumer<Throwable> onError);
}
