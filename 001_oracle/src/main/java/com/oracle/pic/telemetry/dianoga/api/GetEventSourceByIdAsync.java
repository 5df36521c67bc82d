package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmMetric;

import java.util.function.Consumer;

/**
 * Callback form of GetEventSourceById. Results come through onSuccess or onError, and it is
 * AutoCloseable.
 */
public interface GetEventSourceByIdAsync extends AutoCloseable {

    /**
     * Gets the AlarmMetric of the event source
     * identified by an eventSourceId
     *
     * @param eventSourceId id of the event source
     *
     * @param onSuccess Consumer that handles a successful call, taking Instance of AlarmMetric
     * @param onError Consumer that handles an unsuccessful call
     */
    void getEventSourceByIdAsync(String eventSourceId, Consumer<AlarmMetric> onSuccess, Consumer<Throwable> onError);

    /**
     * Same request; onSuccess receives the AlarmMetric with the response headers.
     */
    void getEventSourceByIdWithHeadersAsync(String eventSourceId, Consumer<WithHeaders<AlarmMetric>> onSuccess, Consumer<Throwable> onError);
}
