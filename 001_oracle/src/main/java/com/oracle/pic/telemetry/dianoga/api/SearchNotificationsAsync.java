/*
 * Callback-based notification search. Each call returns void, the IdList (bare or in WithHeaders)
 * goes to onSuccess, and failures go to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

public interface SearchNotificationsAsync extends AutoCloseable {
    void searchNotificationsAsync(String query,
                             Integer limit,
                             String page,
                             Consumer<IdList> onSuccess,
                             Consumer<Throwable> onError);

    /**
     * Takes the same inputs as searchNotificationsAsync; only the onSuccess payload type changes.
     */
    void searchNotificationsWithHeadersAsync(String query,
                             Integer limit,
                             String page,
                             Consumer<WithHeaders<IdList>> onSuccess,
                             Consumer<Throwable> onError);

}
