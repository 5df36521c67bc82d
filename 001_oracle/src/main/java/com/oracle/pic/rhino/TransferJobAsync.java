package com.oracle.pic.rhino;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.requests.ChangeTransferJobCompartmentRequest;
import com.oracle.pic.rhino.requests.CreateTransferJobRequest;
import com.oracle.pic.rhino.requests.DeleteTransferJobRequest;
import com.oracle.pic.rhino.requests.GetTransferJobRequest;
import com.oracle.pic.rhino.requests.ListTransferJobsRequest;
import com.oracle.pic.rhino.requests.UpdateTransferJobRequest;
import com.oracle.pic.rhino.responses.ChangeTransferJobCompartmentResponse;
import com.oracle.pic.rhino.responses.CreateTransferJobResponse;
import com.oracle.pic.rhino.responses.DeleteTransferJobResponse;
import com.oracle.pic.rhino.responses.GetTransferJobResponse;
import com.oracle.pic.rhino.responses.ListTransferJobsResponse;
import com.oracle.pic.rhino.responses.UpdateTransferJobResponse;

import java.util.concurrent.Future;

/**
 * Service client for async calls to TransferJob.
 */
public interface TransferJobAsync extends AutoCloseable {
    /**
     * Set the endpoint to call (ex, https://www.example.com).
     * @param endpoint The endpoint of the service.
     */
    void setEndpoint(String endpoint);

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     *
     * @param region The region of the service.
     */
    void setRegion(Region region);

    /**
     * Sets the region to call (ex, 'us-phoenix-1').
     *
     * @param regionId The public region ID.
     */
    void setRegion(String regionId);

    /**
     * Change the compartment of a transfer job.
     *
     * @param request The request object containing the details to send to the service.
     * @param handler The request handler to invoke upon completion.
     *
     * @return A Future that can be used to get the response.
     */
    Future<ChangeTransferJobCompartmentResponse> changeTransferJobCompartment(
            ChangeTransferJobCompartmentRequest request,
            AsyncHandler<ChangeTransferJobCompartmentRequest, ChangeTransferJobCompartmentResponse> handler);

    /**
     * Create a transfer job.
     *
     * @param request The request object containing the details to send to the service.
     * @param handler The request handler to invoke upon completion.
     *
     * @return A Future that can be used to get the response.
     */
    Future<CreateTransferJobResponse> createTransferJob(
            CreateTransferJobRequest request,
            AsyncHandler<CreateTransferJobRequest, CreateTransferJobResponse> handler);

    /**
     * Delete the transfer job.
     *
     * @param request The request object containing the details to send to the service.
     * @param handler The request handler to invoke upon completion.
     *
     * @return A Future that can be used to get the response.
     */
    Future<DeleteTransferJobResponse> deleteTransferJob(
            DeleteTransferJobRequest request,
            AsyncHandler<DeleteTransferJobRequest, DeleteTransferJobResponse> handler);

    /**
     * Get a transfer job.
     *
     * @param request The request object containing the details to send to the service.
     * @param handler The request handler to invoke upon completion.
     *
     * @return A Future that can be used to get the response.
     */
    Future<GetTransferJobResponse> getTransferJob(
            GetTransferJobRequest request,
            AsyncHandler<GetTransferJobRequest, GetTransferJobResponse> handler);

    /**
     * List transfer jobs.
     *
     * @param request The request object containing the details to send to the service.
     * @param handler The request handler to invoke upon completion.
     *
     * @return A Future that can be used to get the response.
     */
    Future<ListTransferJobsResponse> listTransferJobs(
            ListTransferJobsRequest request,
            AsyncHandler<ListTransferJobsRequest, ListTransferJobsResponse> handler);

    /**
     * Update the transfer job.
     *
     * @param request The request object containing the details to send to the service.
     * @param handler The request handler to invoke upon completion.
     *
     * @return A Future that can be used to get the response.
     */
    Future<UpdateTransferJobResponse> updateTransferJob(
            UpdateTransferJobRequest request,
            AsyncHandler<UpdateTransferJobRequest, UpdateTransferJobResponse> handler);
}
