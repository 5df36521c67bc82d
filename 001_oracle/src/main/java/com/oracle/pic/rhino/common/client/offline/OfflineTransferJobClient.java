/*
 * Serves transfer-job operations from the local OfflineStore rather than through a remote call.
 * Reads take a snapshot with OfflineStore.getContent(). Writes are wrapped in anonymous
 * OfflineContentProcessor callbacks and passed to OfflineStore.processWrite, which returns the
 * store content afterwards. Create builds the complete job locally, and list filters every stored
 * job in memory and maps each match to a summary. Compartment changes are rejected, and close has
 * nothing to release.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.oracle.pic.rhino.common.client.ITransferJobClient;
import com.oracle.pic.rhino.model.CreateTransferJobDetails;
import com.oracle.pic.rhino.model.TransferJob;
import com.oracle.pic.rhino.model.TransferJobSummary;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class OfflineTransferJobClient implements ITransferJobClient {

    @Override
    public CreateTransferJobResponse createTransferJob(CreateTransferJobRequest request) {
        CreateTransferJobDetails details = request.getCreateTransferJobDetails();
        // Both label and displayName come from the display name. A missing device type falls back
        // to Disk. Otherwise the request enum is mapped to the job enum through its string value,
        // so the two enums only need matching value strings. The attached-label lists start as
        // empty mutable ArrayLists rather than null.
        final TransferJob job = TransferJob.builder()
                .compartmentId(details.getCompartmentId())
                .id(UUID.randomUUID().toString())
                .label(details.getDisplayName())
                .deviceType(details.getDeviceType() == null ? TransferJob.DeviceType.Disk :
                        TransferJob.DeviceType.create(details.getDeviceType().getValue()))
                .uploadBucketName(details.getUploadBucketName())
                .displayName(details.getDisplayName())
                .lifecycleState(TransferJob.LifecycleState.Initiated)
                .creationTime(new Date())
                .attachedTransferPackageLabels(new ArrayList<>())
                .attachedTransferDeviceLabels(new ArrayList<>())
                .attachedTransferApplianceLabels(new ArrayList<>())
                .build();

        // The job is final so that the anonymous processor can capture it. The response returns
        // this same object rather than re-reading it from the store.
        OfflineContentProcessor createJob = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.addTransferJob(job);
            }
        };
        OfflineStore.processWrite(createJob);

        return CreateTransferJobResponse.builder()
                .transferJob(job)
                .build();
    }

    @Override
    public GetTransferJobResponse getTransferJob(GetTransferJobRequest request) {
        OfflineStoreContent content = OfflineStore.getContent();
        TransferJob job = content.deepGetTransferJob(request.getId());

        return GetTransferJobResponse.builder()
                .transferJob(job)
                .build();
    }

    @Override
    public ListTransferJobsResponse listTransferJobs(ListTransferJobsRequest request) {
        String compartment = request.getCompartmentId();
        String displayName = request.getDisplayName();
        String state = request.getLifecycleState() == null ? null : request.getLifecycleState().getValue();

        List<TransferJobSummary> results = new ArrayList<>();

        OfflineStoreContent content = OfflineStore.getContent();
        for (TransferJob job : content.getTransferJobs().values()) {
            // A job is skipped as soon as any non-null filter fails, and null filters match
            // everything. With only the compartment set to "c1", every job in "c1" is returned
            // whatever its name or state. The name check calls equals on the filter, so a stored
            // job with a null display name simply fails to match.
            if ((compartment != null && !job.getCompartmentId().equals(compartment))
                    || (displayName != null && !displayName.equals(job.getDisplayName()))
                    || (state != null && !state.equalsIgnoreCase(job.getLifecycleState().getValue()))) {
                continue;
            }

            results.add(getSummary(job));
        }

        return ListTransferJobsResponse.builder()
                .items(results)
                .build();
    }

    /**
     * Both enums are converted by their string value. The summary omits the compartment and the
     * attached label lists.
     */
    private TransferJobSummary getSummary(TransferJob job) {
        return TransferJobSummary.builder()
                .id(job.getId())
                .label(job.getLabel())
                .displayName(job.getDisplayName())
                .deviceType(TransferJobSummary.DeviceType.create(job.getDeviceType().getValue()))
                .uploadBucketName(job.getUploadBucketName())
                .lifecycleState(TransferJobSummary.LifecycleState.create(job.getLifecycleState().getValue()))
                .creationTime(job.getCreationTime())
                .build();
    }

    @Override
    public UpdateTransferJobResponse updateTransferJob(UpdateTransferJobRequest request) {
        // The update runs inside processWrite. The job is then read from the content that call
        // returns, so the response shows the state after the write.
        OfflineStoreContent input = OfflineStore.processWrite(new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.updateTransferJob(request.getId(), request.getUpdateTransferJobDetails());
            }
        });

        TransferJob updatedJob = input.getTransferJob(request.getId());
        return UpdateTransferJobResponse.builder()
                .transferJob(updatedJob)
                .build();
    }

    @Override
    public DeleteTransferJobResponse deleteTransferJob(DeleteTransferJobRequest request) {
        OfflineContentProcessor deleteJob = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.deleteTransferJob(request.getId());
            }
        };
        OfflineStore.processWrite(deleteJob);
        // The response carries no data; whether the id existed is not reported here.
        return DeleteTransferJobResponse.builder().build();
    }

    @Override
    public ChangeTransferJobCompartmentResponse changeTransferJobCompartment(ChangeTransferJobCompartmentRequest request) {
        // Always throws, so offline callers cannot move jobs between compartments.
        throw new UnsupportedOperationException("This API is not supported in the offline mode.");
    }

    @Override
    public void close() throws Exception {
    }
}
