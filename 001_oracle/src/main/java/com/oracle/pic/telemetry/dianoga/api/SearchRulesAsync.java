/*
 * Callback-based rule search. Calls return void, results (IdList bare or in WithHeaders) go to
 * onSuccess, and errors go to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

public interface SearchRulesAsync extends AutoCloseable {
    void searchRulesAsync(String query,
                             Integer limit,
                             String page,
                             Consumer<IdList> onSuccess,
                             Consumer<Throwable> onError);

    /**
     * Same inputs as searchRulesAsync; only the success callback type differs.
     */
    void searchRulesWithHeadersAsync(String query,
                             Integer limit,
                             String page,
                             Consumer<WithHeaders<IdList>> onSuccess,
                             Consumer<Throwable> onError);

}
