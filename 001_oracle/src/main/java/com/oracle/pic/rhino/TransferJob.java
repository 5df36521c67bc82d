/*
 * Declares blocking calls for transfer jobs, each taking one request object and returning its
 * matching response. Set the endpoint before calling; TransferJobClient in this program implements
 * it. That client shares one retry rule across every call.
 */
package com.oracle.pic.rhino;

import com.oracle.pic.rhino.internal.http.ChangeTransferJobCompartmentConverter;
import com.oracle.pic.rhino.internal.http.CreateTransferJobConverter;
import com.oracle.pic.rhino.internal.http.DeleteTransferJobConverter;
import com.oracle.pic.rhino.internal.http.GetTransferJobConverter;
import com.oracle.pic.rhino.internal.http.ListTransferJobsConverter;
import com.oracle.pic.rhino.internal.http.UpdateTransferJobConverter;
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

/**
 * Transfer jobs: create, read, list, change, move and delete.
 */
public interface TransferJob extends AutoCloseable {

    /**
     * Sets the base URL every later call goes to, e.g. https://host:port.
     */
    void setEndpoint(String endpoint);

    /**
     * TransferJobClient sends this as a POST whose body is the request's create details.
     */
    CreateTransferJobResponse createTransferJob(CreateTransferJobRequest request);

    /**
     * Sent as a GET with no body.
     */
    GetTransferJobResponse getTransferJob(GetTransferJobRequest request);

    /**
     * Also a GET; it returns the list response for the request.
     */
    ListTransferJobsResponse listTransferJobs(ListTransferJobsRequest request);

    /**
     * Sent as a PUT whose body is the request's update details.
     */
    UpdateTransferJobResponse updateTransferJob(UpdateTransferJobRequest request);

    /**
     * Sent as a DELETE with no body.
     */
    DeleteTransferJobResponse deleteTransferJob(DeleteTransferJobRequest request);

    /**
     * Moves a job to another compartment; it is sent as a POST whose body is the request's
     * compartment-change details.
     */
    ChangeTransferJobCompartmentResponse changeTransferJobCompartment(ChangeTransferJobCompartmentRequest request);
}
