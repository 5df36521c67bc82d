/*
 * Callback-based contract for reading fleets. It offers three lookups, a page of fleets, a page
 * filtered by name and a single fleet, each in a plain form and a WithHeaders form. Results reach
 * onSuccess and failures reach onError, and no method returns a value. limit, page and name are
 * object types, and FleetsAsyncClient leaves any null one out of the query.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Fleet;

import java.util.function.Consumer;

public interface FleetsAsync extends AutoCloseable {
    void fleetsFilteredGetAsync(Integer limit, String page, String name, Consumer<Page<Fleet>> onSuccess, Consumer<Throwable> onError);

    void fleetsFilteredGetWithHeadersAsync(Integer limit, String page, String name, Consumer<WithHeaders<Page<Fleet>>> onSuccess, Consumer<Throwable> onError);

    void fleetsFleetGetAsync(String fleet, Consumer<Fleet> onSuccess, Consumer<Throwable> onError);

    void fleetsFleetGetWithHeadersAsync(String fleet, Consumer<WithHeaders<Fleet>> onSuccess, Consumer<Throwable> onError);

    void fleetsGetAsync(Integer limit, String page, Consumer<Page<Fleet>> onSuccess, Consumer<Throwable> onError);

    void fleetsGetWithHeadersAsync(Integer limit, String page, Consumer<WithHeaders<Page<Fleet>>> onSuccess, Consumer<Throwable> onError);
}
