/*
 * Adapts a TransferJobClient to ITransferJobClient with one-to-one forwarding under the same names
 * for create, get, list, update, delete and change-compartment calls. Each method returns the
 * delegate's response unchanged and lets its exceptions propagate. The endpoint-taking constructor
 * sets the endpoint on the given client, while the other keeps the client's existing
 * configuration. close forwards to the delegate.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.TransferJobClient;
import com.oracle.pic.rhino.common.client.ITransferJobClient;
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

public class TransferJobHttpClientImpl implements ITransferJobClient {
    private TransferJobClient jobClient;

    public TransferJobHttpClientImpl(TransferJobClient jobClient, String endPoint) {
        this.jobClient = jobClient;
        // setEndpoint acts on the caller's client object, and a null client throws a
        // NullPointerException here.
        this.jobClient.setEndpoint(endPoint);
    }

    public TransferJobHttpClientImpl(TransferJobClient jobClient) {
        // Leaves the delegate's endpoint as the caller configured it.
        this.jobClient = jobClient;
    }

    @Override
    public CreateTransferJobResponse createTransferJob(CreateTransferJobRequest request) {
        return this.jobClient.createTransferJob(request);
    }

    @Override
    public GetTransferJobResponse getTransferJob(GetTransferJobRequest request) {
        return this.jobClient.getTransferJob(request);
    }

    @Override
    public ListTransferJobsResponse listTransferJobs(ListTransferJobsRequest request) {
        return this.jobClient.listTransferJobs(request);
    }

    @Override
    public UpdateTransferJobResponse updateTransferJob(UpdateTransferJobRequest request) {
        return this.jobClient.updateTransferJob(request);
    }

    @Override
    public DeleteTransferJobResponse deleteTransferJob(DeleteTransferJobRequest request) {
        return this.jobClient.deleteTransferJob(request);
    }

    @Override
    public ChangeTransferJobCompartmentResponse changeTransferJobCompartment(ChangeTransferJobCompartmentRequest request) {
        // Moving a job to another compartment has its own request type and delegate call, distinct
        // from updateTransferJob.
        return this.jobClient.changeTransferJobCompartment(request);
    }

    @Override
    public void close() throws Exception {
        // Forwards close to the delegate, and any exception it throws propagates.
        if (this.jobClient != null) {
            this.jobClient.close();
        }
    }
}
