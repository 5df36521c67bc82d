/*
 * Contract for the blocking call that registers service key mappings under a project key and
 * returns a ResponseWithId, either alone or with the response headers. Implementations must also
 * be closable.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.RegisterServiceKeyRequest;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

public interface RegisterProjectServiceKeyMappings extends AutoCloseable {
    public ResponseWithId registerProjectServiceKeyMappings(String projectKey, RegisterServiceKeyRequest registerServiceKeyRequest);

    public WithHeaders<ResponseWithId> registerProjectServiceKeyMappingsWithHeaders(String projectKey, RegisterServiceKeyRequest registerServiceKeyRequest);
}
