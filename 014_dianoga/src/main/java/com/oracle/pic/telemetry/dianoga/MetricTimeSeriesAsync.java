package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.MetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.responses.MetricTimeSeriesResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous client for MetricTimeSeries API.
 *
 */
public interface MetricTimeSeriesAsync extends AutoCloseable  {

    /**
     * Rebuilds the client. Necessary for Auth updates but can also be used to update
     * client to reflect any config file changes.
     */
    void refreshClient();

    /**
     * Sets the endpoint to call for this service. Callers of this method should ensure that
     * the appropriate endpoint is set. No validation will be performed.
     *
     * if using instance principals and host region matters, call the RegionProvider setRegion
     * method after changing the endpoint
     */
    void setEndpoint(String endpoint);

    /**
     * Gets the set endpoint for this service.
     *
     * @return The endpoint or null.
     */
    String getEndpoint();

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     *
     * Note, this will call {@link #setEndpoint(String)} as part of this operation.
     */
    void setRegion(Region region);

    /**
     * Sets the region to call (ex, 'us-phoenix-1').
     *
     * Note, this will call {@link #setEndpoint(String)} as part of this operation.
     * This method will first try to find the service endpoint from the {@link Region}
     * enum then will fall back to constructing it via {@link Region#formatDefaultRegionEndpoint}
     */
    void setRegion(String regionId);

    /**
     * Used to indicate intention to use a client in another realm
     * refresh the client to set the endpoint
     *
     **/
    void useRealmSpecificEndpointTemplate(boolean enabled);


/**
 * Query metric time series
  * @param request The request object containing the details to send
 * @return A Future that can be used to get the response when it is available.
 **/
   Future<MetricTimeSeriesResponse> metricTimeSeries(
       MetricTimeSeriesRequest request,
        AsyncHandler<MetricTimeSeriesRequest, MetricTimeSeriesResponse> handler);
}
