package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;

import java.util.function.Consumer;

/**
 * Callback form of GetHostset: the methods return nothing, the HostSet arrives through onSuccess
 * and request failures through onError.
 */
public interface GetHostsetAsync extends AutoCloseable {
    /**
     * Gets the information about the specified host group.
     *
     * @param hostsetId the HostSet identifier associated with the hostset to be retrieved
     */
    void getHostsetAsync(String hostsetId, Consumer<HostSet> onSuccess, Consumer<Throwable> onError);

    /**
     * Gets the information about the specified host group.
     *
     * @param hostsetId the HostSet identifier associated with the hostset to be retrieved
     */
    void getHostsetWithHeadersAsync(String hostsetId, Consumer<WithHeaders<HostSet>> onSuccess,
                                                 Consumer<Throwable> onError);
}
