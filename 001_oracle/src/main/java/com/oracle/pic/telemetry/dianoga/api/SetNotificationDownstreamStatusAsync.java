/*
 * Callback-based form of submitting a NotificationDownstreamStatus payload. Each call returns
 * void, the ResponseWithId (bare or in WithHeaders) goes to onSuccess, and any failure goes to
 * onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationDownstreamStatus;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.util.function.Consumer;

public interface SetNotificationDownstreamStatusAsync extends AutoCloseable {
    void setNotificationDownstreamStatusAsync(NotificationDownstreamStatus setNotificationDownstreamStatusPayload,
                             Consumer<ResponseWithId> onSuccess,
                             Consumer<Throwable> onError);

    /**
     * Takes the same payload as setNotificationDownstreamStatusAsync; only the success callback's
     * type differs.
     */
    void setNotificationDownstreamStatusWithHeadersAsync(NotificationDownstreamStatus setNotificationDownstreamStatusPayload,
                             Consumer<WithHeaders<ResponseWithId>> onSuccess,
                             Consumer<Throwable> onError);

}
