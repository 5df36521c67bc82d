package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.util.function.Consumer;

/**
 * Asynchronous form of SubmitEvent. The ResponseWithId or the failure goes to a callback instead
 * of being returned. Because this is AutoCloseable, close it after use.
 */
public interface SubmitEventAsync extends AutoCloseable {

    /**
     * Post a notification spec
     *
     * @param notificationSpec Notification Spec
     *
     * @param onSuccess will be called with the result
     * @param onError will be called with the cause
     */
    void submitEventAsync(Event notificationSpec, Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError);

    /**
     * Post a notification spec <br>
     * Returns the response with associated headers.
     *
     * @param notificationSpec Notification Spec
     *
     * @param onSuccess will be called with the result
     * @param onError will be called with the cause
     */
    void submitEventWithHeadersAsync(Event notificationSpec, Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError);

}
