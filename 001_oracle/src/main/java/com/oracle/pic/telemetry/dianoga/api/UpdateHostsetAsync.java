package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.util.function.Consumer;

/**
 * Async client definition for Dianoga.
 */

public interface UpdateHostsetAsync extends AutoCloseable {

    /**
     * Update an existing hostset
     *
     * @param hostsetId The hostset identifier
     * @param hostsetSpec The hostset definition
     */
    void updateHostsetAsync(
                String hostsetId,
                HostSet hostsetSpec,
                Consumer<ResponseWithId> onSuccess,
                Consumer<Throwable> onError);

    /**
     * Update an existing hostset
     *
     * @param hostsetId The hostset identifier
     * @param hostsetSpec The hostset definition
     */
    void updateHostsetWithHeadersAsync(
                String hostsetId,
                HostSet hostsetSpec,
                Consumer<WithHeaders<ResponseWithId>> onSuccess,
                Consumer<Throwable> onError);
}
