package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmMetric;

/**
 * Extends AutoCloseable, so callers should close implementations when done.
 */
public interface GetEventSourceById extends AutoCloseable {

    /**
     * Gets the AlarmMetric of the event source
     * identified by an eventSourceId
     *
     * @param eventSourceId id of the event source
     *
     * @return Instance of AlarmMetric.
     */
    AlarmMetric getEventSourceById(String eventSourceId);
    /**
     * Same lookup, with the response headers returned alongside the AlarmMetric.
     */
    WithHeaders<AlarmMetric> getEventSourceByIdWithHeaders(String eventSourceId);
}
