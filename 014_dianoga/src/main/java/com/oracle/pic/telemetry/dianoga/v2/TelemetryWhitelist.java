package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.v2.requests.DeleteOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListOverlayWhitelistsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.UpdateOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.WhitelistPostRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.DeleteOverlayWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetOverlayWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListOverlayWhitelistsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.UpdateOverlayWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.WhitelistPostResponse;

/**
 * Telemetry Whitelist API
 */
public interface TelemetryWhitelist extends AutoCloseable {

    /**
     * Performs a refresh of the client.
     */
    public void refreshClient();

    /**
     * Sets the endpoint to call (ex, https://www.example.com).
     * @param endpoint The endpoint of the serivce.
     */
    public void setEndpoint(String endpoint);

    /**
     * Gets the set endpoint to call this service
     *
     * @return The endpoint to call.
     */
    public String getEndpoint();

    /**
     * Sets the region of the service.
     * @param region The region of the service.
     */
    public void setRegion(Region region);

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     * <p>
     * Note: this will update the endpoint if it can be resolved from the region provided.
     *
     * @param region The service's region.
     */
    public void setRegion(String region);

    /**
     * This method is NOT thread-safe and MUST NOT
     * be called while the client is actively being used.
     */
    public void useRealmSpecificEndpointTemplate(boolean useRealmSpecificEndpointTemplateEnabled);

    /**
     * Deletes a whitelist
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    public DeleteOverlayWhitelistResponse deleteOverlayWhitelist(DeleteOverlayWhitelistRequest request);

    /**
     * Gets a single whitelist
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    public GetOverlayWhitelistResponse getOverlayWhitelist(GetOverlayWhitelistRequest request);

    /**
     * Get Overlay Whitelist
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    public ListOverlayWhitelistsResponse listOverlayWhitelists(ListOverlayWhitelistsRequest request);

    /**
     * Updates a whitelist
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    public UpdateOverlayWhitelistResponse updateOverlayWhitelist(UpdateOverlayWhitelistRequest request);

    /**
     * Updates the whitelist defined by the tenantId
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    public WhitelistPostResponse whitelistPost(WhitelistPostRequest request);

    /**
     * Gets a {@link TelemetryWhitelistWaiters} for polling resources of this client until they reach a target state.
     */
    public TelemetryWhitelistWaiters getWaiters();
}
