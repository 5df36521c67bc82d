package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.PublicSummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.responses.PublicSummarizeMetricsDataResponse;

/**
 * Synchronous query API. Implementations are AutoCloseable and own their HTTP client.
 */
public interface PublicQuery extends AutoCloseable {

    /**
     * This will cause the client to refresh, and set the HTTP client that is being used back to
     * the default. This action should be thread safe. It should complete with a new client
     * having been built.
     */
    void refreshClient();

    /**
     * Replaces the endpoint that would otherwise be derived from the region.
     */
    void setEndpoint(String endpoint);

    /**
     * Returns the endpoint currently in effect, which may be null when no base URI is set.
     */
    String getEndpoint();

    /**
     * Sets the region to call (instead of the default one for this service).
     *
     * @param region The region of the service.
     */
    void setRegion(Region region);

    /**
     * Sets the regionId to call (instead of the default one for this service).
     *
     * @param regionId The regionId of the service (i.e.- us-phoenix-1).
     */
    void setRegion(String regionId);


    /**
     * Enables or disables the use of the realm-specific endpoint template for the
     * configured region.
     *
     * @param explicitRealmSpecificEndpointTemplateEnabled Whether the realm-specific endpoint template is used.
     */
    void useRealmSpecificEndpointTemplate(boolean explicitRealmSpecificEndpointTemplateEnabled);
    

    /**
     * Queries the internal public metrics endpoint to retrieve aggregations for a user.
     *
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    PublicSummarizeMetricsDataResponse publicSummarizeMetricsData(
            PublicSummarizeMetricsDataRequest request);
}
