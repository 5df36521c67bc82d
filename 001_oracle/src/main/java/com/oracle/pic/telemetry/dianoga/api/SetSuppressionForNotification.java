package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ManualSuppression;

/**
 * The notification name comes first in the argument order, then the spec. Because this is
 * AutoCloseable, implementations should be closed after use, for example with try-with-resources.
 */
public interface SetSuppressionForNotification extends AutoCloseable {

    /**
     * Create suppression for this notification
     *
     * @param suppressionSpec The suppression time spec.
     * @param notificationName Notification name
     *
     * @return a {@link ManualSuppression}
     */
    ManualSuppression setSuppressionForNotification(String notificationName,ManualSuppression suppressionSpec);

    /**
     * Create suppression for this notification <br>
     * Returns the response with associated headers.
     *
     * @param suppressionSpec The suppression time spec.
     * @param notificationName Notification name
     *
     * @return a {@link ManualSuppression}
     */
    WithHeaders<ManualSuppression> setSuppressionForNotificationWithHeaders(String notificationName,ManualSuppression suppressionSpec);

}
