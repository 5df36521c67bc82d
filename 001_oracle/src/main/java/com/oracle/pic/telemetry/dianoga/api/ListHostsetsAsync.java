package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

/**
 * Callback form of ListHostsets. The name list goes to onSuccess and errors go to onError.
 */
public interface ListHostsetsAsync extends AutoCloseable {
    /**
     * Returns a list of hostset names.
     * @param limit For list pagination. The number of results to return in a page. (optional)
     * @param page For list pagination. The page to return. (optional)
     */
    void listHostsetsAsync(Integer limit, String page, Consumer<IdList> onSuccess, Consumer<Throwable> onError);

    /**
     * Variant whose onSuccess also receives the response headers.
     */
    void listHostsetsWithHeadersAsync(Integer limit, String page, Consumer<WithHeaders<IdList>> onSuccess, Consumer<Throwable> onError);
}
