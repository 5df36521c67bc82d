package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.acp.requests.CreateSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.ListSecretsRequest;
import com.oracle.pic.rhino.client.acp.requests.RetrieveSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateSecretRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateSecretResponse;
import com.oracle.pic.rhino.client.acp.responses.ListSecretsResponse;
import com.oracle.pic.rhino.client.acp.responses.RetrieveSecretResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateSecretResponse;

import java.util.concurrent.Future;

/**
 * Secret async service interface
 */
public interface SecretAsync extends AutoCloseable {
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
     * @param request the request to make to CreateSecret
     * @param handler The request handler to invoke upon completion.
     * @return A {@link CreateSecretResponse} with details of the request or response
     */
    Future<CreateSecretResponse> createSecret(
        CreateSecretRequest request, AsyncHandler<CreateSecretRequest, CreateSecretResponse> handler);

     /**List secrets
     *
     * @param request the request to make to ListSecrets
     * @param handler The request handler to invoke upon completion.
     * @return A {@link ListSecretsResponse} with details of the request or response
     */
    Future<ListSecretsResponse> listSecrets(
        ListSecretsRequest request, AsyncHandler<ListSecretsRequest, ListSecretsResponse> handler);

     /**Retrieve a secret
     *
     * @param request the request to make to RetrieveSecret
     * @param handler The request handler to invoke upon completion.
     * @return A {@link RetrieveSecretResponse} with details of the request or response
     */
    Future<RetrieveSecretResponse> retrieveSecret(
        RetrieveSecretRequest request, AsyncHandler<RetrieveSecretRequest, RetrieveSecretResponse> handler);

     /**Update the metadata for a secret
     *
     * @param request the request to make to UpdateSecret
     * @param handler The request handler to invoke upon completion.
     * @return A {@link UpdateSecretResponse} with details of the request or response
     */
    Future<UpdateSecretResponse> updateSecret(
        UpdateSecretRequest request, AsyncHandler<UpdateSecretRequest, UpdateSecretResponse> handler);

}
