/*
 * Declares create, get, list, update and delete calls for transfer jobs, plus a call that moves a
 * job to another compartment. Each takes one request object and returns the matching response. It
 * extends AutoCloseable, and CcpClientHolder closes it first, before the other CCP clients.
 */
package com.oracle.pic.rhino.common.client;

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

public interface ITransferJobClient extends AutoCloseable {

    CreateTransferJobResponse createTransferJob(CreateTransferJobRequest request);

    GetTransferJobResponse getTransferJob(GetTransferJobRequest request);

    ListTransferJobsResponse listTransferJobs(ListTransferJobsRequest request);

    UpdateTransferJobResponse updateTransferJob(UpdateTransferJobRequest request);

    DeleteTransferJobResponse deleteTransferJob(DeleteTransferJobRequest request);

    /**
     * The compartment change is a separate call with its own request and response types, apart
     * from updateTransferJob.
     */
    ChangeTransferJobCompartmentResponse changeTransferJobCompartment(ChangeTransferJobCompartmentRequest request);
}
