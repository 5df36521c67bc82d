package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ProjectKeyMappings;

import java.util.List;
import java.util.function.Consumer;

/**
 * <h3 id='getProject-ServiceKeyMappings'>Get project scope service key mappings</h3> This API
 * gets the configured service key mapping for a project
 * <p>
 * This is an asynchronous interface for the {@code GetProjectServiceKeyMappings}.
 */
public interface GetProjectServiceKeyMappingsAsync extends AutoCloseable {

    /**
     * Get project level service key mappings
     */
    void getProjectServiceKeyMappingsAsync(String projectKey,
                                           Consumer<List<ProjectKeyMappings>> onSuccess,
                                           Consumer<Throwable> onError);

    /**
     * Get project level service key mappings
     */
    void getProjectServiceKeyMappingsWithHeadersAsync(String projectKey,
                                                      Consumer<WithHeaders<List<ProjectKeyMappings>>> onSuccess,
                                                      Consumer<Throwable> onError);

}
