package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.IdList;

/**
 * Blocking lookup of the notifications that match an event. As an AutoCloseable, it should be
 * closed by its owner or used in try-with-resources.
 */
public interface NotificationsForEvent extends AutoCloseable {

    /**
     * For a given event, returns the ids of the matching notifications.
     */
    IdList notificationsForEvent(Event event);
    
    /**
     * Same lookup as notificationsForEvent, with the result wrapped in WithHeaders.
     */
    WithHeaders<IdList> notificationsForEventWithHeaders(Event event);
}
