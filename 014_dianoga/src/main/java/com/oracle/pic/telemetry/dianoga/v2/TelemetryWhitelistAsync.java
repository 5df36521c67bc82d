package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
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

import java.util.concurrent.Future;

/**
 * Telemetry Whitelist API
 */
public interface TelemetryWhitelistAsync extends AutoCloseable {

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
     * @return A Future that can be used to get the requested {@link DeleteOverlayWhitelistResponse}
     */
    public Future<DeleteOverlayWhitelistResponse> deleteOverlayWhitelist(
        DeleteOverlayWhitelistRequest request,
        AsyncHandler<DeleteOverlayWhitelistRequest, DeleteOverlayWhitelistResponse> handler);

    /**
     * Gets a single whitelist
     *
     * @param request The request object containing the details to send
     * @return A Future that can be used to get the requested {@link GetOverlayWhitelistResponse}
     */
    public Future<GetOverlayWhitelistResponse> getOverlayWhitelist(
        GetOverlayWhitelistRequest request,
        AsyncHandler<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse> handler);

    /**
     * Get Overlay Whitelist
     *
     * @param request The request object containing the details to send
     * @return A Future that can be used to get the requested {@link ListOverlayWhitelistsResponse}
     */
    public Future<ListOverlayWhitelistsResponse> listOverlayWhitelists(
        ListOverlayWhitelistsRequest request,
        AsyncHandler<ListOverlayWhitelistsRequest, ListOverlayWhitelistsResponse> handler);

    /**
     * Updates a whitelist
     *
     * @param request The request object containing the details to send
     * @return A Future that can be used to get the requested {@link UpdateOverlayWhitelistResponse}
     */
    public Future<UpdateOverlayWhitelistResponse> updateOverlayWhitelist(
        UpdateOverlayWhitelistRequest request,
        AsyncHandler<UpdateOverlayWhitelistRequest, UpdateOverlayWhitelistResponse> handler);

    /**
     * Updates the whitelist defined by the tenantId
     *
     * @param request The request object containing the details to send
     * @return A Future that can be used to get the requested {@link WhitelistPostResponse}
     */
    public Future<WhitelistPostResponse> whitelistPost(
        WhitelistPostRequest request,
        AsyncHandler<WhitelistPostRequest, WhitelistPostResponse> handler);
}
