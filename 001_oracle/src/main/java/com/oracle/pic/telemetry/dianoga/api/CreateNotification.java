/*
 * Declares the blocking way to create a notification, which returns its ResponseWithId either
 * alone or together with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

/**
 * Interface for the REST API
 */
public interface CreateNotification extends AutoCloseable {


    ResponseWithId createNotification(
        Notification notificationSpec
    );

    WithHeaders<ResponseWithId> createNotificationWithHeaders(
        Notification notificationSpec
    );

}
