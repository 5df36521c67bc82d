/*
 * Blocking contract for deleting a notification's suppression by name, either returning nothing or
 * returning a multivalued string map.
 */
package com.oracle.pic.telemetry.dianoga.api;

import javax.ws.rs.core.MultivaluedMap;

public interface DeleteSuppressionForNotification extends AutoCloseable {
    void deleteSuppressionForNotification(String notificationName);

    MultivaluedMap<String, String> deleteSuppressionForNotificationWithHeaders(String notificationName);
}
