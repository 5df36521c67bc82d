package com.oracle.pic.rhino.client.ims;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.ims.requests.CreateDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.requests.GetDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.requests.ListDeploymentRecordsRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateDeploymentRecordResponse;
import com.oracle.pic.rhino.client.ims.responses.GetDeploymentRecordResponse;
import com.oracle.pic.rhino.client.ims.responses.ListDeploymentRecordsResponse;

/**
 * Synchronous client for Deployment Services.
 */
public interface Deployment extends AutoCloseable {
    /**
     * Sets the endpoint to call (ex, https://www.example.com).
     *
     * @param endpoint The endpoint of the service.
     */
    void setEndpoint(String endpoint);

    /**
     * Sets the region to call.
     *
     * @param region The region of the service.
     */
    void setRegion(Region region);

    /**
     * Sets the region to call by its region ID.
     *
     * <p>Note, this will call {@link #setEndpoint(String)} after resolving the endpoint.
     *
     * @param regionId The public region ID.
     */
    void setRegion(String regionId);

    /**
     * Creates a Deployment Record
     *
     * @param createDeploymentRecordRequest the request to send
     * @return {@code CreateDeploymentRecordResponse} with details of the deployment request.
     */
    CreateDeploymentRecordResponse createDeploymentRecord(CreateDeploymentRecordRequest createDeploymentRecordRequest);

    /**
     * Fetches the metadata associated with the deployment record
     * @param getDeploymentRecordRequest the request to send
     * @return {@code GetDeploymentRecordResponse} with details of deployment request.
     */
    GetDeploymentRecordResponse getDeploymentRecord(GetDeploymentRecordRequest getDeploymentRecordRequest);

    /**
     * Lists the deployment records
     * @param listDeploymentRecordsRequest the request to list records
     * @return {@code ListDeploymentRecordsResponse} with details of deployment request.
     */
    ListDeploymentRecordsResponse listDeploymentRecords(ListDeploymentRecordsRequest listDeploymentRecordsRequest);
}
