package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.GetMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.GetMetricsResponse;

import java.util.concurrent.Future;

/**
 * The Getmetrics Service API
 */
public interface GetMetricsAsync extends AutoCloseable {


    /**
     * Refresh the backing client parameters, useful for picking up
     * parameters like instance principal authentication certificates
     * that can be rotated during the lifespan of the client
     */
    void refreshClient();


    /**
     * Sets the endpoint to call.
     * The endpoint should be a fully formed URI with all appropriate scheme, host, port, etc
     * specified.
     *
     * Note: If the endpoint is specified for the client, the client can no longer be used for making calls to other
     * regions. Please create a new client per region, with the corresponding region-specific endpoint setting.

     *
     * @param endpoint The endpoint, fully formed with scheme, host, port, etc
     */
    void setEndpoint(String endpoint);


    /**
     * Get the currently configured endpoint
     *
     * @return The endpoint or null if one is not set
     */
    public String getEndpoint();


    /**
     * Sets the regional endpoint to call for this service.
     * <p>
     * Note: If the region is specified for the client, the client can no longer be used for making calls to other
     * regions. Please create a new client per region.
     *
     * @param region The region to select when making a request
     */
    void setRegion(Region region);


    /**
     * Sets the region to call (ex, 'us-phoenix-1').
     *
     * Note: If the region is specified for the client, the client can no longer be used for making calls to other
     * regions. Please create a new client per region.
     *
     * @param regionId The public region ID.
     */
    void setRegion(String regionId);

    /**
     *Use the realm-specific endpoint template so non-public realm classes resolve the
     *proper endpoints. This is expected to only affect calls against non-public realms.
     *
     * @param useOfRealmSpecificEndpointTemplateEnabled  true if the realm specific endpoint template is expected to be used
     */
    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * Get metrics
     */
    public Future<GetMetricsResponse> getMetrics(GetMetricsRequest request,
            AsyncHandler<GetMetricsRequest, GetMetricsResponse> handler);
}
