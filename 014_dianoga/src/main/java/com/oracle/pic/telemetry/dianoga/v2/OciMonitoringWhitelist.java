package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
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

/**
 * OCI Monitoring whitelist APIs
 **/
public interface OciMonitoringWhitelist extends AutoCloseable {

    /**
     * Rebuild the backing client.
     */
    void refreshClient();

    /**
     * Set endpoint
     */
    void setEndpoint(String endpoint);

    /**
     * Get endpoint
     */
    String getEndpoint();

    /**
     * Set region
     */
    void setRegion(Region region);

    /**
     * Set region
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
     * @return A response object containing details about the completed operation
     */
    DeleteOciWhitelistResponse deleteOciWhitelist(DeleteOciWhitelistRequest request);

    /**
     * gets the specified Oci whitelist's configuration information.
     *
     * @param request the request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    GetOciWhitelistResponse getOciWhitelist(GetOciWhitelistRequest request);

    /**
     * Lists the Oci whitelists.
     *
     * @param request the request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ListOciWhitelistsResponse listOciWhitelists(ListOciWhitelistsRequest request);

    /**
     * Post Oci whitelist
     *
     * @param request the request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    OciWhitelistPostResponse ociWhitelistPost(OciWhitelistPostRequest request);

    /**
     * Updates the specified Oci whitelist.
     *
     * @param request the request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    UpdateOciWhitelistResponse updateOciWhitelist(UpdateOciWhitelistRequest request);

    /**
     * Gets the set of waiters for this client.
     *
     * @return The set of waiters for this client.
     */
    public OciMonitoringWhitelistWaiters getWaiters();


}
