/*
 * Declares the callback way to create a notification: nothing is returned, the ResponseWithId
 * (alone or with headers) goes to onSuccess, and a failure goes to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.util.function.Consumer;

/**
 * Interface for the REST API
 */
public interface CreateNotificationAsync extends AutoCloseable {


    void createNotificationAsync(
        Notification notificationSpec,
        Consumer<ResponseWithId> onSuccess,
        Consumer<Throwable> onError
    );

    void createNotificationWithHeadersAsync(
        Notification notificationSpec,
        Consumer<WithHeaders<ResponseWithId>> onSuccess,
        Consumer<Throwable> onError
    );

}
