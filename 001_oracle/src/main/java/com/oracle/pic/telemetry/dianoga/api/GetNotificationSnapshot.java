package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationSnapshot;

/**
 * REST interface for getNotificationSnapshot API.
 */
public interface GetNotificationSnapshot extends AutoCloseable {

    /**
     * Returns the snapshot of a given notification for a time range.
     *
     * @param notificationName the notification name
     * @param from start of the time range
     * @param to end of the time range
     * @return NotificationSnapshot
     */
    NotificationSnapshot getNotificationSnapshot(String notificationName, Long from, Long to);

    /**
     * Returns the snapshot of a given notification for a time range, together with the response headers.
     *
     * @param notificationName the notification name
     * @param from start of the time range
     * @param to end of the time range
     * @return WithHeaders<NotificationSnapshot>
     */
    WithHeaders<NotificationSnapshot> getNotificationSnapshotWithHeaders(String notificationName, Long from, Long to);
}
