package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;

/**
 * REST interface for getNotification API.
 */
public interface GetNotification extends AutoCloseable {

    /**
     * Returns the notification with a given name.
     *
     * @param notificationName (required)
     * @return Notification
     */
    Notification getNotification(String notificationName);

    /**
     * Returns the notification with a given name, together with the response headers.
     *
     * @param notificationName (required)
     * @return WithHeaders<Notification>
     */
    WithHeaders<Notification> getNotificationWithHeaders(String notificationName);
}
