package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

/**
 * Sync client definition for Dianoga.
 */
public interface UpdateHostset extends AutoCloseable {

    /**
     * Update an existing hostset
     *
     * @param hostsetId The hostset identifier
     * @param hostsetSpec The hostset definition
     * @return {@link ResponseWithId}
     */
    ResponseWithId updateHostset(
                String hostsetId,
                HostSet hostsetSpec);

    /**
     * Update an existing hostset
     *
     * @param hostsetId The hostset identifier
     * @param hostsetSpec The hostset definition
     * @return {@link ResponseWithId}
     */
    WithHeaders<ResponseWithId> updateHostsetWithHeaders(
                String hostsetId,
                HostSet hostsetSpec);
}
