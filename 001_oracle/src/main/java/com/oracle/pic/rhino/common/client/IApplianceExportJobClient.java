/*
 * Declares create, get, update, delete and list calls for appliance export jobs, each taking one
 * request object and returning the matching response type. It extends AutoCloseable so that
 * CcpClientHolder can close an implementation along with the other CCP clients, ignoring any
 * failure.
 */
package com.oracle.pic.rhino.common.client;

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
 * Implementations are reached through CcpClientHolder's applianceExportJobClient field, the last
 * client that the holder's close releases.
 */
public interface IApplianceExportJobClient extends AutoCloseable {
    CreateApplianceExportJobResponse createApplianceExportJob(CreateApplianceExportJobRequest request);

    GetApplianceExportJobResponse getApplianceExportJob(GetApplianceExportJobRequest request);

    UpdateApplianceExportJobResponse updateApplianceExportJob(UpdateApplianceExportJobRequest request);

    DeleteApplianceExportJobResponse deleteApplianceExportJob(DeleteApplianceExportJobRequest request);

    ListApplianceExportJobsResponse listApplianceExportJobs(ListApplianceExportJobsRequest request);
}
