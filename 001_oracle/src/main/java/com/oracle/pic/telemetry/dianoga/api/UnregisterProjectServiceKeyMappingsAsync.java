package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;
import com.oracle.pic.telemetry.dianoga.model.UnregisterServiceKeyRequest;

import java.util.function.Consumer;

/**
 * Asynchronous form of UnregisterProjectServiceKeyMappings. Argument order is project key,
 * request, onSuccess, onError. Results and failures arrive through the callbacks, not a return
 * value. Because this is AutoCloseable, close it after use.
 */
public interface UnregisterProjectServiceKeyMappingsAsync extends AutoCloseable {

    /**
     * Unregister Service Key Mapping for a given project key
     *
     * @param unregisterServiceKeyRequest Unregister service key request
     * @param projectKey Project key name
     *
     * @param onSuccess will be called with the result
     * @param onError will be called with the cause
     */
    void unregisterProjectServiceKeyMappingsAsync(String projectKey,UnregisterServiceKeyRequest unregisterServiceKeyRequest, Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError);

    /**
     * Unregister Service Key Mapping for a given project key <br>
     * Returns the response with associated headers.
     *
     * @param unregisterServiceKeyRequest Unregister service key request
     * @param projectKey Project key name
     *
     * @param onSuccess will be called with the result
     * @param onError will be called with the cause
     */
    void unregisterProjectServiceKeyMappingsWithHeadersAsync(String projectKey,UnregisterServiceKeyRequest unregisterServiceKeyRequest, Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError);

}
