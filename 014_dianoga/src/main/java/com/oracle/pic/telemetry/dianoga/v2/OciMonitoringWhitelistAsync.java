package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.v2.requests.DeleteOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListOciWhitelistsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.OciWhitelistPostRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.UpdateOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.DeleteOciWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetOciWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListOciWhitelistsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.OciWhitelistPostResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.UpdateOciWhitelistResponse;

import java.util.concurrent.Future;

/**
 * OCI Monitoring whitelist APIs
 *
 **/
public interface OciMonitoringWhitelistAsync extends AutoCloseable {

    /**
     * Rebuild the backing client using a newly created HTTP client.
     */
    void refreshClient();

    /**
     * Set the endpoint with which the client should communicate.
     */
    void setEndpoint(String endpoint);

    /**
     * Gets the configured endpoint for the client. This may not reflect the
     * real endpoint if you've otherwise override the endpoint via client configuration.
     *
     * @return the configured endpoint, null if no endpoint was configured
     */
    String getEndpoint();

    /**
     * Set the region with which the client should communicate.
     */
    void setRegion(Region region);

    /**
     * Set the region with which the client should communicate.
     */
    void setRegion(String regionId);

    /**
     * Use of the realm-specific endpoint template for constructing the endpoint for this client.
     *
     * @param useRealmSpecificEndpointTemplateEnabled only when set to true, realm-specific endpoint template will be
     *                                                used to populate the endpoint for this client.
     */
    void useRealmSpecificEndpointTemplate(boolean useRealmSpecificEndpointTemplateEnabled);

    /**
     * Deletes the specified Oci whitelist.
     *
     * @param request the request object containing the details to send
     * @param handler the request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler was given.
     */
    Future<DeleteOciWhitelistResponse> deleteOciWhitelist(
        DeleteOciWhitelistRequest request,
        AsyncHandler<DeleteOciWhitelistRequest, DeleteOciWhitelistResponse> handler);

    /**
     * gets the specified Oci whitelist's configuration information.
     *
     * @param request the request object containing the details to send
     * @param handler the request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler was given.
     */
    Future<GetOciWhitelistResponse> getOciWhitelist(
        GetOciWhitelistRequest request,
        AsyncHandler<GetOciWhitelistRequest, GetOciWhitelistResponse> handler);

    /**
     * Lists the Oci whitelists.
     *
     * @param request the request object containing the details to send
     * @param handler the request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler was given.
     */
    Future<ListOciWhitelistsResponse> listOciWhitelists(
        ListOciWhitelistsRequest request,
        AsyncHandler<ListOciWhitelistsRequest, ListOciWhitelistsResponse> handler);

    /**
     * Post Oci whitelist
     *
     * @param request the request object containing the details to send
     * @param handler the request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler was given.
     */
    Future<OciWhitelistPostResponse> ociWhitelistPost(
        OciWhitelistPostRequest request,
        AsyncHandler<OciWhitelistPostRequest, OciWhitelistPostResponse> handler);

    /**
     * Updates the specified Oci whitelist.
     *
     * @param request the request object containing the details to send
     * @param handler the request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler was given.
     */
    Future<UpdateOciWhitelistResponse> updateOciWhitelist(
        UpdateOciWhitelistRequest request,
        AsyncHandler<UpdateOciWhitelistRequest, UpdateOciWhitelistResponse> handler);
}
