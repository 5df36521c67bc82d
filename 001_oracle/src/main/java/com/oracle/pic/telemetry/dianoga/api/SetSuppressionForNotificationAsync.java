package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ManualSuppression;

import java.util.function.Consumer;

/**
 * Asynchronous form of SetSuppressionForNotification. Outcomes go to onSuccess or onError instead
 * of being returned. Arguments run name, then spec, then the callbacks. Because this is
 * AutoCloseable, close it after use.
 */
public interface SetSuppressionForNotificationAsync extends AutoCloseable {

    /**
     * Create suppression for this notification
     *
     * @param suppressionSpec The suppression time spec.
     * @param notificationName Notification name
     *
     * @param onSuccess will be called with the result
     * @param onError will be called with the cause
     */
    void setSuppressionForNotificationAsync(String notificationName,ManualSuppression suppressionSpec, Consumer<ManualSuppression> onSuccess, Consumer<Throwable> onError);

    /**
     * Create suppression for this notification <br>
     * Returns the response with associated headers.
     *
     * @param suppressionSpec The suppression time spec.
     * @param notificationName Notification name
     *
     * @param onSuccess will be called with the result
     * @param onError will be called with the cause
     */
    void setSuppressionForNotificationWithHeadersAsync(String notificationName,ManualSuppression suppressionSpec, Consumer<WithHeaders<ManualSuppression>> onSuccess, Consumer<Throwable> onError);

}
