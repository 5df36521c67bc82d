/*
 * Callback-based contract for deleting a notification's suppression by name, with separate success
 * and error consumers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import java.util.function.Consumer;

public interface DeleteSuppressionForNotificationAsync extends AutoCloseable {
    void deleteSuppressionForNotificationAsync(String notificationName, Consumer<Void> onSuccess, Consumer<Throwable> onError);
}
