/*
 * Callback contract for looking up an IdList for an Event. Results reach onSuccess, bare or
 * wrapped with headers, and failures reach onError, so both methods return void.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

public interface RulesForEventAsync extends AutoCloseable {
    public void rulesForEventAsync(Event event, Consumer<IdList> onSuccess, Consumer<Throwable> onError);

    public void rulesForEventWithHeadersAsync(Event event, Consumer<WithHeaders<IdList>> onSuccess, Consumer<Throwable> onError);
}
