/*
 * Callback-based hostset search. The calls return void and pass the IdList, bare or wrapped in
 * WithHeaders, to onSuccess, and a failure to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

public interface SearchHostsetsAsync extends AutoCloseable {
    void searchHostsetsAsync(String query,
                             Integer limit,
                             String page,
                             Consumer<IdList> onSuccess,
                             Consumer<Throwable> onError);

    /**
     * Same parameters as searchHostsetsAsync; only the success callback's type differs.
     */
    void searchHostsetsWithHeadersAsync(String query,
                             Integer limit,
                             String page,
                             Consumer<WithHeaders<IdList>> onSuccess,
                             Consumer<Throwable> onError);

}
