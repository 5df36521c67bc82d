/*
 * Declares the create, get, list, update and delete calls for appliance export jobs. Each call
 * takes one request object and returns its matching response. ApplianceExportJobClient implements
 * it over HTTP, and close comes from AutoCloseable.
 */
package com.oracle.pic.rhino;

import com.oracle.pic.rhino.internal.http.CreateApplianceExportJobConverter;
import com.oracle.pic.rhino.internal.http.DeleteApplianceExportJobConverter;
import com.oracle.pic.rhino.internal.http.GetApplianceExportJobConverter;
import com.oracle.pic.rhino.internal.http.ListApplianceExportJobsConverter;
import com.oracle.pic.rhino.internal.http.UpdateApplianceExportJobConverter;
import com.oracle.pic.rhino.requests.CreateApplianceExportJobRequest;
import com.oracle.pic.rhino.requests.DeleteApplianceExportJobRequest;
import com.oracle.pic.rhino.requests.GetApplianceExportJobRequest;
import com.oracle.pic.rhino.requests.ListApplianceExportJobsRequest;
import com.oracle.pic.rhino.requests.UpdateApplianceExportJobRequest;
import com.oracle.pic.rhino.responses.CreateApplianceExportJobResponse;
import com.oracle.pic.rhino.responses.DeleteApplianceExportJobResponse;
import com.oracle.pic.rhino.responses.GetApplianceExportJobResponse;
import com.oracle.pic.rhino.responses.ListApplianceExportJobsResponse;
import com.oracle.pic.rhino.responses.UpdateApplianceExportJobResponse;

/**
 * Jobs that export a bucket onto an appliance.
 */
public interface ApplianceExportJob extends AutoCloseable {

    /**
     * Sets the base URL every later call goes to, e.g. https://host:port.
     */
    void setEndpoint(String endpoint);

    /**
     * In the client this POSTs the request's CreateApplianceExportJobDetails as the body.
     */
    CreateApplianceExportJobResponse createApplianceExportJob(CreateApplianceExportJobRequest request);

    /**
     * Sent as a GET, and the response is converted by GetApplianceExportJobConverter.
     */
    GetApplianceExportJobResponse getApplianceExportJob(GetApplianceExportJobRequest request);

    /**
     * Also a GET, with the list converter building the call from the request.
     */
    ListApplianceExportJobsResponse listApplianceExportJobs(ListApplianceExportJobsRequest request);

    /**
     * Sent as a PUT that carries the request's UpdateApplianceExportJobDetails.
     */
    UpdateApplianceExportJobResponse updateApplianceExportJob(UpdateApplianceExportJobRequest request);

    /**
     * Sent as a DELETE with no body.
     */
    DeleteApplianceExportJobResponse deleteApplianceExportJob(DeleteApplianceExportJobRequest request);
}
