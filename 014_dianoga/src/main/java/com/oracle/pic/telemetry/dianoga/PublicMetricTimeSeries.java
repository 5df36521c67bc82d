package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.PublicMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.responses.PublicMetricTimeSeriesResponse;

/**
 * Synchronous client contract for public metric time series. Endpoint and region setters rebind
 * later calls. close releases the underlying REST client.
 */
public interface PublicMetricTimeSeries extends AutoCloseable {


    /**
     * Update the client by replacing the underlying REST client with a new REST client instance.
     * This operation recreates and initializes the new client, which could be a time-consuming operation.
     */
    void refreshClient();
    /**
     * Sets the endpoint to call (ex, https://www.example.com).
     * @param endpoint The endpoint of the serivce.
     */
    void setEndpoint(String endpoint);

    /**
     * Gets the endpoint to call (ex, https://www.example.com).
     * @return The endpoint of the service.
     */
    String getEndpoint();

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     * Note, this will call {@link #setEndpoint(String)} after resolving the endpoint.
     * If the service is not available in this region, however,
     * an IllegalArgumentException will be raised.
     * @param region The region of the serivce.
     */
    void setRegion(Region region);

    /**
     * Sets the region to call (ex, 'us-phoenix-1').
     *
     * <p>Note, this will first try to map the region ID to a known Region and call
     * {@link #setRegion(Region)}.
     *
     * <p>If no known Region could be determined, it will create an endpoint
     * based on the default endpoint format (Region.formatDefaultRegionEndpoint(String, String)
     * and then call {@link #setEndpoint(String)}.
     * @param regionId The public region ID.
     */
    void setRegion(String regionId);

    /**
     * Use Realm specific endpoint template.
     *
     * By setting this property to true, endpoint will be derived from realm specific
     * endpoint template.
     * @param useOfRealmSpecificEndpointTemplateEnabled whether realm specific endpoint template should be used or not.
     */
    public void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);
    /**
     * Requests public metric time series data.
     *
     * @param request The request object containing the details to send
     * @return The response of the call
     */
    PublicMetricTimeSeriesResponse publicMetricTimeSeries(PublicMetricTimeSeriesRequest request);

}
