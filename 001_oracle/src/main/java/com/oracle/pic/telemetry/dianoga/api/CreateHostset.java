/*
 * Contract for creating a host set from a HostSet and getting back a ResponseWithId, optionally
 * with headers; implementations must also supply close() through AutoCloseable.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

public interface CreateHostset extends AutoCloseable {
    ResponseWithId createHostset(HostSet hostSet);

    WithHeaders<ResponseWithId> createHostsetWithHeaders(HostSet hostSet);

}
