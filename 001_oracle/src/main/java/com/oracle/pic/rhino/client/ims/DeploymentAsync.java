package com.oracle.pic.rhino.client.ims;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.ims.requests.CreateDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.requests.GetDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.requests.ListDeploymentRecordsRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateDeploymentRecordResponse;
import com.oracle.pic.rhino.client.ims.responses.GetDeploymentRecordResponse;
import com.oracle.pic.rhino.client.ims.responses.ListDeploymentRecordsResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous client for Deployment Services.
 */
public interface DeploymentAsync extends AutoCloseable {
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
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A {@link Future} that can be used to get the {@link CreateDeploymentRecordResponse}.
     */
    Future<CreateDeploymentRecordResponse> createDeploymentRecord(CreateDeploymentRecordRequest createDeploymentRecordRequest,
        AsyncHandler<CreateDeploymentRecordRequest, CreateDeploymentRecordResponse> handler);

    /**
     * Fetches the metadata associated with the deployment record
     * @param getDeploymentRecordRequest the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A {@link Future} that can be used to get the {@link GetDeploymentRecordResponse}.
     */
    Future<GetDeploymentRecordResponse> getDeploymentRecord(GetDeploymentRecordRequest getDeploymentRecordRequest,
        AsyncHandler<GetDeploymentRecordRequest, GetDeploymentRecordResponse> handler);

    /**
     * Lists the deployment records
     * @param listDeploymentRecordsRequest the request to list records
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A {@link Future} that can be used to get the {@link ListDeploymentRecordsResponse}.
     */
    Future<ListDeploymentRecordsResponse> listDeploymentRecords(ListDeploymentRecordsRequest listDeploymentRecordsRequest,
        AsyncHandler<ListDeploymentRecordsRequest, ListDeploymentRecordsResponse> handler);
}
