package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsProjectGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsFilteredGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsProjectGetResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous contract for the same project operations; results are delivered as futures and to
 * an optional handler.
 */
public interface ProjectsAsync extends AutoCloseable {

    /**
     * Recreates the underlying client.
     *
     * If the user called {@link ProjectsAsync#setEndpoint(String)} or {@link ProjectsAsync#setRegion(String)} previously,
     * the endpoint override is preserved.
     */
    void refreshClient();

    /**
     * Updates the service endpoint with the given value. This endpoint will be used for all subsequently created requests.
     * Endpoint should be a complete url to set a new endpoint.
     *
     * @param endpoint the endpoint to call
     */
    void setEndpoint(String endpoint);

    /**
     * Gets the set endpoint or null if the endpoint is not set.
     *
     * @return endpoint or null
     */
    String getEndpoint();

    /**
     * Sets the region to call.
     *
     * @param region the region to call
     */
    void setRegion(Region region);

    /**
     * Sets the region to call (ex, us-phoenix-1).
     *
     * @param regionId the region to call
     */
    void setRegion(String regionId);

    /**
     * Enable/disable use of realm specific endpoints.
     *
     * @param useOfRealmSpecificEndpointTemplateEnabled True if realm specific endpoints should be used
     */
    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);


    /**
     * Returns immediately; the handler, when given, is called on success or error.
     */
    Future<ProjectsFilteredGetResponse> projectsFilteredGet(ProjectsFilteredGetRequest request,
        AsyncHandler<ProjectsFilteredGetRequest, ProjectsFilteredGetResponse> handler);

    /**
     * Same completion contract as projectsFilteredGet.
     */
    Future<ProjectsGetResponse> projectsGet(ProjectsGetRequest request,
        AsyncHandler<ProjectsGetRequest, ProjectsGetResponse> handler);

    /**
     * Same completion contract as projectsFilteredGet.
     */
    Future<ProjectsProjectGetResponse> projectsProjectGet(ProjectsProjectGetRequest request,
        AsyncHandler<ProjectsProjectGetRequest, ProjectsProjectGetResponse> handler);

}
