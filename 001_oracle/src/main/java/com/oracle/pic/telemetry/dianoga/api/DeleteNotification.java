/*
 * Declares blocking deletion of a notification by name, with a variant that also returns the
 * response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Interface for the REST API
 */
public interface DeleteNotification extends AutoCloseable {


    void deleteNotification(
        String notificationName
    );

    MultivaluedMap<String, String> deleteNotificationWithHeaders(
        String notificationName
    );

}
