/*
 * Declares the callback form of the notification lookup: for an Event, the matching notification
 * ids go to onSuccess and failures go to onError, while the WithHeaders form also passes on the
 * response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

public interface NotificationsForEventAsync extends AutoCloseable {

    /**
     * For a given event, returns the ids of the matching notifications.
     */
    void notificationsForEventAsync(Event event,
                                 Consumer<IdList> onSuccess,
                                 Consumer<Throwable> onError);
    
    void notificationsForEventWithHeadersAsync(Event event,
                                 Consumer<WithHeaders<IdList>> onSuccess,
                                 Consumer<Throwable> onError);
}
