package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.GetAggregatedMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.GetAggregatedMetricsResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous counterpart of GetAggregatedMetrics, with the same endpoint, region and lifecycle
 * contract. getAggregatedMetrics returns a Future, and the handler receives the outcome when the
 * call completes. Callers may rely on the Future, the handler, or both. The Future can be
 * cancelled. Close the instance when done, so its resources, such as connections, are released.
 */
public interface GetAggregatedMetricsAsync extends AutoCloseable {

    /**
     * Rebuild the backing client using details from the authentication details provider.
     * This method is automatically called when this object is constructed for the first
     * time. Only call this method again if the configuration for the authentication details
     * provider has changed in a way that should invalidate the existing client.
     */
    void refreshClient();

    /**
     * @param endpoint The endpoint to send requests to, for example:
     *                 https://iaas.us-phoenix-1.oraclecloud.com
     */
    void setEndpoint(String endpoint);

    /**
     * Returns the endpoint the client is using for all requests.
     *
     * @return The endpoint for all requests
     */
    String getEndpoint();

    /**
     * Sets the region to use when making requests.
     * <p>
     * This is a convenience method to automatically set the correct endpoint for the given region.
     * It is the same as calling <code>setEndpoint(Region.getEndpoint())</code>.
     * Note: If the <code>Region</code> object does not contain an endpoint for this service, an
     * <code>IllegalArgumentException</code> will be thrown.
     *
     * @param region The region containing the service endpoint to send requests to.
     */
    void setRegion(Region region);

    /**
     * Sets the regionId to use when making requests.
     * <p>
     * If the region is known, this is a convenience method to set that region in the SDK. If the
     * region is not known, then its endpoint will be calculated based on default endpoint format
     * for the given service. DO NOT USE THIS METHOD if you do not know what you are doing.
     *
     * @param regionId The regionId where the service is homed
     */
    void setRegion(String regionId);

    /**
     * Used to set Realm Specific Endpoint Template during intialization time of client
     *
     * @param useOfRealmSpecificEndpointTemplateEnabled boolean value to indicate
     *                                                  if RealmSpecificEndpointTemplateEnabled
     */
    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * GetAggregatedMetrics API.
     *
     * @param getAggregatedMetricsRequest                   the request to send
     * @param aggregatedMetricsRequestResponseAsyncHandler the request handler to invoke upon completion
     * @return Future that can be cancelled or used in conjunction with
     *     {@link AsyncHandler AsyncHandler}.
     */
    Future<GetAggregatedMetricsResponse> getAggregatedMetrics(
            GetAggregatedMetricsRequest getAggregatedMetricsRequest,
            AsyncHandler<GetAggregatedMetricsRequest, GetAggregatedMetricsResponse> aggregatedMetricsRequestResponseAsyncHandler);
}
