/*
 * Blocking contract that sends an Event to the service and returns an IdList, either alone or with
 * the response headers. Implementations are closable.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.IdList;

public interface RulesForEvent extends AutoCloseable {
    public IdList rulesForEvent(Event event);

    public WithHeaders<IdList> rulesForEventWithHeaders(Event event);
}
