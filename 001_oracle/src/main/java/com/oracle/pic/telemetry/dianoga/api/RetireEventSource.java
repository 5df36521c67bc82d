/*
 * Blocking contract for retiring an event source described by an Event. It returns a
 * ResponseWithId, either alone or with the response headers, and is closable through
 * AutoCloseable.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

public interface RetireEventSource extends AutoCloseable {
    public ResponseWithId retireEventSource(Event event);

    public WithHeaders<ResponseWithId> retireEventSourceWithHeaders(Event event);
}
