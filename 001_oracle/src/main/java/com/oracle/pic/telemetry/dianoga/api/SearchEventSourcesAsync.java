/*
 * Callback form of the event source search. Each method takes a query, a limit and a page, and
 * hands either the IdList, bare or wrapped with headers, to onSuccess, or a Throwable to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

public interface SearchEventSourcesAsync extends AutoCloseable {
    public void searchEventSourcesAsync(String query, Integer limit, String page, Consumer<IdList> onSuccess, Consumer<Throwable> onError);

    public void searchEventSourcesWithHeadersAsync(String query, Integer limit, String page, Consumer<WithHeaders<IdList>> onSuccess, Consumer<Throwable> onError);
}
