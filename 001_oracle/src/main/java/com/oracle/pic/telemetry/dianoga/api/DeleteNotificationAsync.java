/*
 * Declares non-blocking deletion of a notification by name, with completion and failure delivered
 * to the two consumers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import java.util.function.Consumer;

/**
 * Interface for the REST API
 */
public interface DeleteNotificationAsync extends AutoCloseable {


    void deleteNotificationAsync(
        String notificationName,
        Consumer<Void> onSuccess,
        Consumer<Throwable> onError
    );

}
