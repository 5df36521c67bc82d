package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ProjectKeyMappings;

import java.util.List;

/**
 * <h3 id='getProject-ServiceKeyMappings'>Get project scope service key mappings</h3> This API
 * gets the configured service key mapping for a project
 * <p>
 * This is a synchronous interface for the {@code GetProjectServiceKeyMappings}.
 */
public interface GetProjectServiceKeyMappings extends AutoCloseable {

    /**
     * Get project level service key mappings
     */
    List<ProjectKeyMappings> getProjectServiceKeyMappings(String projectKey);

    /**
     * Get project level service key mappings
     */
    WithHeaders<List<ProjectKeyMappings>> getProjectServiceKeyMappingsWithHeaders(String projectKey);

}
