package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsProjectGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsFilteredGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsProjectGetResponse;

/**
 * Synchronous client contract for project queries; close comes from AutoCloseable.
 */
public interface Projects extends AutoCloseable {

    /**
     * Recreates the underlying client.
     *
     * If an endpoint or region was set previously, the endpoint override is preserved.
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
     * Blocking call returning the filtered project listing.
     */
    ProjectsFilteredGetResponse projectsFilteredGet(ProjectsFilteredGetRequest request);

    /**
     * Blocking call returning the project listing.
     */
    ProjectsGetResponse projectsGet(ProjectsGetRequest request);

    /**
     * Blocking call returning a single project.
     */
    ProjectsProjectGetResponse projectsProjectGet(ProjectsProjectGetRequest request);

}
