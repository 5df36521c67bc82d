/*
 * Adapts an ApplianceExportJobClient to the IApplianceExportJobClient interface. Each operation
 * hands its request object to the wrapped client unchanged and returns that client's response
 * unchanged. Because nothing here catches exceptions, errors from the wrapped client reach the
 * caller as they are. The constructor sets the endpoint on the wrapped client once, so every later
 * call through this adapter uses that endpoint. The wrapped client is the same object the caller
 * passed in, and close forwards to it.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.ApplianceExportJobClient;
import com.oracle.pic.rhino.common.client.IApplianceExportJobClient;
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

public class ApplianceExportJobHttpClientImpl implements IApplianceExportJobClient {
    /**
     * This is the only state the adapter holds, and it is never reassigned after construction, so
     * no per-call data is kept here.
     */
    private ApplianceExportJobClient applianceExportJobClient;

    public ApplianceExportJobHttpClientImpl(ApplianceExportJobClient applianceExportJobClient,String endPoint) {
        this.applianceExportJobClient = applianceExportJobClient;
        // setEndpoint is called on the caller's own client object, so anyone else holding that
        // client sees the new endpoint. A null client throws a NullPointerException here.
        this.applianceExportJobClient.setEndpoint(endPoint);
    }

    @Override
    public CreateApplianceExportJobResponse createApplianceExportJob(CreateApplianceExportJobRequest createApplianceExportJobRequest) {
        return applianceExportJobClient.createApplianceExportJob(createApplianceExportJobRequest);
    }

    @Override
    public GetApplianceExportJobResponse getApplianceExportJob(GetApplianceExportJobRequest getApplianceExportJobRequest) {
        return applianceExportJobClient.getApplianceExportJob(getApplianceExportJobRequest);
    }

    @Override
    public UpdateApplianceExportJobResponse updateApplianceExportJob(UpdateApplianceExportJobRequest updateApplianceExportJobRequest) {
        return applianceExportJobClient.updateApplianceExportJob(updateApplianceExportJobRequest);
    }

    @Override
    public DeleteApplianceExportJobResponse deleteApplianceExportJob(DeleteApplianceExportJobRequest deleteApplianceExportJobRequest) {
        return applianceExportJobClient.deleteApplianceExportJob(deleteApplianceExportJobRequest);
    }

    @Override
    public ListApplianceExportJobsResponse listApplianceExportJobs(ListApplianceExportJobsRequest listApplianceExportJobsRequest) {
        return applianceExportJobClient.listApplianceExportJobs(listApplianceExportJobsRequest);
    }

    @Override
    public void close() throws Exception {
        // Forwards to the wrapped client's close and lets any exception it throws propagate to the
        // caller.
        if (applianceExportJobClient != null) {
            applianceExportJobClient.close();
        }
    }
}
