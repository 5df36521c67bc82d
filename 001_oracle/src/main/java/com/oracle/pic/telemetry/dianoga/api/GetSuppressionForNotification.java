package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ManualSuppression;

/**
 * Blocking lookup of the manual suppression for one notification. Close instances when done.
 */
public interface GetSuppressionForNotification extends AutoCloseable {
    /**
     * Returns the manual suppression for the notification.
     * @param notificationName The notificationName (required)
     * @return the manual suppression
     */
    ManualSuppression getSuppressionForNotification(String notificationName);

    /**
     * Same lookup, but also returns the response headers.
     */
    WithHeaders<ManualSuppression> getSuppressionForNotificationWithHeaders(String notificationName);
}
