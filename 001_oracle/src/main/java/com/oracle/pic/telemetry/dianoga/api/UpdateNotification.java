package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

/**
 * Sync client definition for Dianoga.
 */
public interface UpdateNotification extends AutoCloseable {

    /**
     * Updates a notification by its identifier
     *
     * @param notificationName The notification identifier
     * @param notificationSpec The notification to be updated
     * @return {@link ResponseWithId}
     */
    ResponseWithId updateNotification(
                String notificationName,
                Notification notificationSpec);

    /**
     * Updates a notification by its identifier
     *
     * @param notificationName The notification identifier
     * @param notificationSpec The notification to be updated
     * @return {@link ResponseWithId}
     */
    WithHeaders<ResponseWithId> updateNotificationWithHeaders(
                String notificationName,
                Notification notificationSpec);
}
