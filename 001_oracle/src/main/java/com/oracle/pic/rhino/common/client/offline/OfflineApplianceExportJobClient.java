/*
 * Keeps appliance export jobs in the offline store in place of a remote export job service.
 * createApplianceExportJob builds a new job from the request details and saves it through
 * OfflineStore.processWrite. getApplianceExportJob looks a job up by id in a freshly loaded
 * snapshot from OfflineStore.getContent. Update, delete and list return null, and close does
 * nothing.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.oracle.pic.rhino.common.client.IApplianceExportJobClient;
import com.oracle.pic.rhino.model.ApplianceExportJob;
import com.oracle.pic.rhino.model.CreateApplianceExportJobDetails;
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

import java.util.Date;
import java.util.UUID;

public class OfflineApplianceExportJobClient implements IApplianceExportJobClient {
    @Override
    public CreateApplianceExportJobResponse createApplianceExportJob(CreateApplianceExportJobRequest createApplianceExportJobRequest) {
        // Only the compartment, bucket name and display name are taken from the request; every
        // other field is set here.
        final CreateApplianceExportJobDetails details = createApplianceExportJobRequest.getCreateApplianceExportJobDetails();

        // The id is a random UUID string, so two creates with identical details still produce
        // separate jobs. The job starts in the Creating state, with the current time as
        // creationTime and PENDING_MANIFEST_GENERATION as its state details.
        final ApplianceExportJob job = ApplianceExportJob.builder()
                .compartmentId(details.getCompartmentId())
                .id(UUID.randomUUID().toString())
                .bucketName(details.getBucketName())
                .displayName(details.getDisplayName())
                .lifecycleState(ApplianceExportJob.LifecycleState.Creating)
                .creationTime(new Date())
                .lifecycleStateDetails("PENDING_MANIFEST_GENERATION")
                .build();

        OfflineContentProcessor createJob = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.addApplianceExportJob(job);
            }
        };
        // The job is saved before the response is built, so a failed store write throws and no
        // response is returned.
        OfflineStore.processWrite(createJob);

        // Returns the job object built here rather than one re-read from the store.
        return CreateApplianceExportJobResponse.builder()
                .applianceExportJob(job)
                .build();
    }

    @Override
    public GetApplianceExportJobResponse getApplianceExportJob(GetApplianceExportJobRequest getApplianceExportJobRequest) {
        OfflineStoreContent content = OfflineStore.getContent();
        // Looks the job up by the request's id in a fresh read of the store.
        ApplianceExportJob job = content.getApplianceExportJob(getApplianceExportJobRequest.getApplianceExportJobId());
        return GetApplianceExportJobResponse.builder()
                .applianceExportJob(job)
                .build();
    }

    @Override
    public UpdateApplianceExportJobResponse updateApplianceExportJob(UpdateApplianceExportJobRequest updateApplianceExportJobRequest) {
        return null;
    }

    @Override
    public DeleteApplianceExportJobResponse deleteApplianceExportJob(DeleteApplianceExportJobRequest deleteApplianceExportJobRequest) {
        return null;
    }

    @Override
    public ListApplianceExportJobsResponse listApplianceExportJobs(ListApplianceExportJobsRequest listApplianceExportJobsRequest) {
        return null;
    }

    @Override
    public void close() throws Exception {

    }
}
