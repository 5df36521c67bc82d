package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

/**
 * The parameter is named notificationSpec, but its type is Event. Because this is AutoCloseable,
 * close it after use.
 */
public interface SubmitEvent extends AutoCloseable {

    /**
     * Post a notification spec
     *
     * @param notificationSpec Notification Spec
     *
     * @return a {@link ResponseWithId}
     */
    ResponseWithId submitEvent(Event notificationSpec);

    /**
     * Post a notification spec <br>
     * Returns the response with associated headers.
     *
     * @param notificationSpec Notification Spec
     *
     * @return a {@link ResponseWithId}
     */
    WithHeaders<ResponseWithId> submitEventWithHeaders(Event notificationSpec);

}
