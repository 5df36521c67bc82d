package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;
import com.oracle.pic.telemetry.dianoga.model.UnregisterServiceKeyRequest;

/**
 * Arguments run project key first, then the request body. Despite the unregister wording,
 * implementations here send a POST that carries the request. Because this is AutoCloseable, close
 * it after use.
 */
public interface UnregisterProjectServiceKeyMappings extends AutoCloseable {

    /**
     * Unregister Service Key Mapping for a given project key
     *
     * @param unregisterServiceKeyRequest Unregister service key request
     * @param projectKey Project key name
     *
     * @return a {@link ResponseWithId}
     */
    ResponseWithId unregisterProjectServiceKeyMappings(String projectKey,UnregisterServiceKeyRequest unregisterServiceKeyRequest);

    /**
     * Unregister Service Key Mapping for a given project key <br>
     * Returns the response with associated headers.
     *
     * @param unregisterServiceKeyRequest Unregister service key request
     * @param projectKey Project key name
     *
     * @return a {@link ResponseWithId}
     */
    WithHeaders<ResponseWithId> unregisterProjectServiceKeyMappingsWithHeaders(String projectKey,UnregisterServiceKeyRequest unregisterServiceKeyRequest);

}
