package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;

/**
 * Blocking contract for fetching one HostSet by id. AutoCloseable allows try-with-resources.
 */
public interface GetHostset extends AutoCloseable {
    /**
     * Gets the information about the specified host group.
     *
     * @param hostsetId the HostSet identifier associated with the hostset to be retrieved
     */
    HostSet getHostset(String hostsetId);

    /**
     * Gets the information about the specified host group.
     *
     * @param hostsetId the HostSet identifier associated with the hostset to be retrieved
     */
    WithHeaders<HostSet> getHostsetWithHeaders(String hostsetId);
}
