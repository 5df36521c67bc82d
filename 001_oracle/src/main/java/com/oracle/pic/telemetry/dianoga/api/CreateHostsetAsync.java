/*
 * Declares the non-blocking way to create a host set: the result goes to a consumer instead of
 * being returned, and one variant also supplies the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.util.function.Consumer;

/**
 * Interface for the REST API
 */
public interface CreateHostsetAsync extends AutoCloseable {


    void createHostsetAsync(
        HostSet hostSetSpec,
        Consumer<ResponseWithId> onSuccess,
        Consumer<Throwable> onError
    );

    void createHostsetWithHeadersAsync(
        HostSet hostSetSpec,
        Consumer<WithHeaders<ResponseWithId>> onSuccess,
        Consumer<Throwable> onError
    );

}
