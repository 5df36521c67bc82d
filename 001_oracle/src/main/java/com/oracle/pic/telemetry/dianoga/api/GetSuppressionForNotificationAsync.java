/*
 * Declares a callback-based lookup of the manual suppression for a named notification, with one
 * variant that also delivers the response headers; results go to onSuccess and errors to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ManualSuppression;

import java.util.function.Consumer;

public interface GetSuppressionForNotificationAsync extends AutoCloseable {
    /**
     * Returns the manual suppression for the notification.
     * @param notificationName The notificationName (required)
     */
    void getSuppressionForNotificationAsync(String notificationName, Consumer<ManualSuppression> onSuccess, Consumer<Throwable> onError);

    void getSuppressionForNotificationWithHeadersAsync(String notificationName, Consumer<WithHeaders<ManualSuppression>> onSuccess, Consumer<Throwable> onError);
}
