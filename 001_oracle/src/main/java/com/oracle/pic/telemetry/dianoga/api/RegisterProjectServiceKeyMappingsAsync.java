/*
 * Callback-based contract for registering service key mappings under a project key. The result
 * arrives through onSuccess, as a ResponseWithId or wrapped with headers, and failures arrive
 * through onError, so neither method returns a value. Implementations are AutoCloseable.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.RegisterServiceKeyRequest;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.util.function.Consumer;

public interface RegisterProjectServiceKeyMappingsAsync extends AutoCloseable {
    public void registerProjectServiceKeyMappingsAsync(String projectKey, RegisterServiceKeyRequest registerServiceKeyRequest, Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError);

    public void registerProjectServiceKeyMappingsWithHeadersAsync(String projectKey, RegisterServiceKeyRequest registerServiceKeyRequest, Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError);
}
