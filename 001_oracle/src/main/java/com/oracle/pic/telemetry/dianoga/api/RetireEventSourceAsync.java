/*
 * Callback form of retiring an event source. Each method takes an Event and delivers either a
 * ResponseWithId, bare or with headers, to onSuccess, or a Throwable to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.util.function.Consumer;

public interface RetireEventSourceAsync extends AutoCloseable {
    public void retireEventSourceAsync(Event event, Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError);

    public void retireEventSourceWithHeadersAsync(Event event, Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError);
}
