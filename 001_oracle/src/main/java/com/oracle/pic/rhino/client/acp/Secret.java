package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.acp.requests.CreateSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.ListSecretsRequest;
import com.oracle.pic.rhino.client.acp.requests.RetrieveSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateSecretRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateSecretResponse;
import com.oracle.pic.rhino.client.acp.responses.ListSecretsResponse;
import com.oracle.pic.rhino.client.acp.responses.RetrieveSecretResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateSecretResponse;

/**
 * Secret service interface
 */
public interface Secret extends AutoCloseable {
    /**
     * Sets the endpoint to call (ex, https://iaas.us-phoenix-1.oraclecloud.com).
     * <p>
     * Note: This will overwrite the region for subsequent calls.
     *
     * @param endpoint The endpoint of the service
     */
    void setEndpoint(String endpoint);

    /**
     * Sets the region to call the service on.
     * <p>
     * Note: This will overwrite the region for subsequent calls.
     *
     * @param region the region to direct requests to. Required.
     */
    void setRegion(Region region);

    /**
     * Sets the region to call the service on, given its region id.
     * <p>
     * Note: This will overwrite the region for subsequent calls.
     *
     * @param regionId the id of the region to direct requests to
     */
    void setRegion(String regionId);

     /**Create a secret
     *
     * @param request required request to make to CreateSecret
     * @return A {@link CreateSecretResponse} with details of the request or response
     */
    CreateSecretResponse createSecret(CreateSecretRequest request);

     /**List secrets
     *
     * @param request required request to make to ListSecrets
     * @return A {@link ListSecretsResponse} with details of the request or response
     */
    ListSecretsResponse listSecrets(ListSecretsRequest request);

     /**Retrieve a secret
     *
     * @param request required request to make to RetrieveSecret
     * @return A {@link RetrieveSecretResponse} with details of the request or response
     */
    RetrieveSecretResponse retrieveSecret(RetrieveSecretRequest request);

     /**Update the metadata for a secret
     *
     * @param request required request to make to UpdateSecret
     * @return A {@link UpdateSecretResponse} with details of the request or response
     */
    UpdateSecretResponse updateSecret(UpdateSecretRequest request);

}
