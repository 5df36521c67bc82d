package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.PublicMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.responses.PublicMetricTimeSeriesResponse;

/**
 * Asynchronous counterpart of PublicMetricTimeSeries with the same endpoint and region rules.
 * Calls return a Future, and the optional handler is notified when the call completes.
 */
public interface PublicMetricTimeSeriesAsync extends AutoCloseable {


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
     * Requests public metric time series data asynchronously.
     *
     * @param request The request object containing the details to send
     * @param handler The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    java.util.concurrent.Future<PublicMetricTimeSeriesResponse> publicMetricTimeSeries(
        PublicMetricTimeSeriesRequest request,
        com.oracle.bmc.responses.AsyncHandler<PublicMetricTimeSeriesRequest, PublicMetricTimeSeriesResponse> handler);

}
