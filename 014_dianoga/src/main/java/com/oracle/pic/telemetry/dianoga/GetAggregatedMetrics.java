package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.GetAggregatedMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.GetAggregatedMetricsResponse;

/**
 * Synchronous contract for the aggregated-metrics operation, with endpoint and region control. It
 * extends AutoCloseable, so implementations are expected to release their backing client on close.
 * The endpoint and region setters replace the target for all later calls on the instance, not just
 * the next one. refreshClient is meant only for cases where the authentication details have
 * changed.
 */
public interface GetAggregatedMetrics extends AutoCloseable {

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
     * @param aggregatedMetricsRequest the request to send
     * @return GetAggregatedMetricsResponse response of GetAggregatedMetrics API
     */
    GetAggregatedMetricsResponse getAggregatedMetrics(GetAggregatedMetricsRequest aggregatedMetricsRequest);
}
