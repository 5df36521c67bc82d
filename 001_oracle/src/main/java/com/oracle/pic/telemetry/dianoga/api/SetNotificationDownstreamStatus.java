/*
 * Blocking contract that submits a NotificationDownstreamStatus payload and gets back a
 * ResponseWithId, either bare or wrapped in WithHeaders; extending AutoCloseable allows
 * try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationDownstreamStatus;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

public interface SetNotificationDownstreamStatus extends AutoCloseable {
    ResponseWithId setNotificationDownstreamStatus(NotificationDownstreamStatus setNotificationDownstreamStatusPayload);

    WithHeaders<ResponseWithId> setNotificationDownstreamStatusWithHeaders(NotificationDownstreamStatus setNotificationDownstreamStatusPayload);

}
