/*
 * Serves transfer-package operations from the local OfflineStore, where packages are addressed by
 * a job id plus a package label. Reads use OfflineStore.getContent(). Each write is an
 * OfflineContentProcessor passed to OfflineStore.processWrite, and create and update read the
 * package back from the content that call returns. Attach and detach rewrite the package's device
 * list and also update each device's package link through OfflineStoreContent, keeping both sides
 * in step. Listing scans every stored package and filters by job id and an optional lifecycle
 * state.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.oracle.pic.rhino.common.client.ITransferPackageClient;
import com.oracle.pic.rhino.model.CreateTransferPackageDetails;
import com.oracle.pic.rhino.model.DetachDevicesDetails;
import com.oracle.pic.rhino.model.MultipleTransferPackages;
import com.oracle.pic.rhino.model.TransferJob;
import com.oracle.pic.rhino.model.TransferPackage;
import com.oracle.pic.rhino.model.TransferPackageSummary;
import com.oracle.pic.rhino.model.UpdateTransferPackageDetails;
import com.oracle.pic.rhino.requests.AttachDevicesToTransferPackageRequest;
import com.oracle.pic.rhino.requests.CreateTransferPackageRequest;
import com.oracle.pic.rhino.requests.DeleteTransferPackageRequest;
import com.oracle.pic.rhino.requests.DetachDevicesFromTransferPackageRequest;
import com.oracle.pic.rhino.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.requests.ListTransferPackagesRequest;
import com.oracle.pic.rhino.requests.UpdateTransferPackageRequest;
import com.oracle.pic.rhino.responses.AttachDevicesToTransferPackageResponse;
import com.oracle.pic.rhino.responses.CreateTransferPackageResponse;
import com.oracle.pic.rhino.responses.DeleteTransferPackageResponse;
import com.oracle.pic.rhino.responses.DetachDevicesFromTransferPackageResponse;
import com.oracle.pic.rhino.responses.GetTransferPackageResponse;
import com.oracle.pic.rhino.responses.ListTransferPackagesResponse;
import com.oracle.pic.rhino.responses.UpdateTransferPackageResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class OfflineTransferPackageClient implements ITransferPackageClient {
    /**
     * Both constants are joined into each package's shipping address. The building part already
     * ends in "; " and the code appends " Job:", so a job labelled "J1" with package "AB12CD34"
     * yields building + " Job:J1 Package:AB12CD34 ; " + street.
     */
    private static final String TRANSFER_SITE_BUILDING = "Oracle Data Transfer Service; ";
    private static final String TRANSFER_SITE_STREET_ADDRESS = "100 Example Avenue; Dock B; Sampletown, ST 00000; USA";

    @Override
    public CreateTransferPackageResponse createTransferPackage(CreateTransferPackageRequest request) {
        final String jobId = request.getId();
        final CreateTransferPackageDetails details = request.getCreateTransferPackageDetails();
        final String label = UUID.randomUUID().toString().substring(0, 8).toUpperCase();

        OfflineContentProcessor createPackage = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                // The job is looked up inside the write so that its label can be embedded in the
                // address.
                TransferJob job = input.getTransferJob(jobId);
                String transferSiteAddress = TRANSFER_SITE_BUILDING
                        + " Job:" + job.getLabel() + " Package:" + label + " ; "
                        + TRANSFER_SITE_STREET_ADDRESS;

                // New packages start in Preparing with an empty, mutable device list.
                TransferPackage pkg = TransferPackage.builder()
                        .label(label)
                        .transferJobId(jobId)
                        .lifecycleState(TransferPackage.LifecycleState.Preparing)
                        .creationTime(new Date())
                        .originalPackageDeliveryTrackingNumber(details.getOriginalPackageDeliveryTrackingNumber())
                        .returnPackageDeliveryTrackingNumber(details.getReturnPackageDeliveryTrackingNumber())
                        .packageDeliveryVendor(details.getPackageDeliveryVendor())
                        .transferSiteShippingAddress(transferSiteAddress)
                        .attachedTransferDeviceLabels(new ArrayList<>())
                        .build();

                input.addTransferPackage(pkg);
            }
        };

        OfflineStoreContent content = OfflineStore.processWrite(createPackage);
        // request.getId() is the same job id the package was stored under, so this fetches the
        // record just written.
        TransferPackage pkg = content.getTransferPackage(request.getId(), label);
        return CreateTransferPackageResponse.builder()
                .transferPackage(pkg)
                .build();
    }

    @Override
    public AttachDevicesToTransferPackageResponse attachDevicesToTransferPackage(AttachDevicesToTransferPackageRequest request) {
        final String jobId = request.getId();
        final String pkgLabel = request.getTransferPackageLabel();

        OfflineContentProcessor attachDevicesToPackage = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                TransferPackage pkg = input.getTransferPackage(jobId, pkgLabel);

                // The HashSet merges existing and requested labels and drops duplicates. Attaching
                // [B, C] to [A, B] gives three labels, in hash order rather than insertion order.
                Set<String> allDevices = new HashSet<>(pkg.getAttachedTransferDeviceLabels());
                allDevices.addAll(request.getAttachDevicesDetails().getDeviceLabels());

                TransferPackage updatedPackage = TransferPackage.builder()
                        .copy(pkg)
                        .attachedTransferDeviceLabels(new ArrayList<>(allDevices))
                        .build();

                // The rebuilt copy is written back under the same job and label through
                // addTransferPackage.
                input.addTransferPackage(updatedPackage);

                // This local shadows the outer jobId and takes the job id from the stored package
                // record instead.
                String jobId = pkg.getTransferJobId();
                // Every requested label is linked to the package, including labels that were
                // already attached.
                for (String dLabel : request.getAttachDevicesDetails().getDeviceLabels()) {
                    input.addPackageLabelToDevice(jobId, pkgLabel, dLabel);
                }
            }
        };

        OfflineStore.processWrite(attachDevicesToPackage);

        return AttachDevicesToTransferPackageResponse.builder().
                build();
    }

    @Override
    public DetachDevicesFromTransferPackageResponse detachDevicesFromTransferPackage(DetachDevicesFromTransferPackageRequest request) {
        final String jobId = request.getId();
        final String pkgLabel = request.getTransferPackageLabel();
        final DetachDevicesDetails details = request.getDetachDevicesDetails();

        OfflineContentProcessor detachDevicesFromPackage = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                TransferPackage pkg = input.getTransferPackage(jobId, pkgLabel);

                // removeAll edits the list obtained from the stored package in place before the
                // copy is built, and it removes every occurrence of each given label.
                List<String> devices = pkg.getAttachedTransferDeviceLabels();
                devices.removeAll(details.getDeviceLabels());

                TransferPackage updatedPackage = TransferPackage.builder()
                        .copy(pkg)
                        .attachedTransferDeviceLabels(devices)
                        .build();

                input.addTransferPackage(updatedPackage);

                // The device side is cleared by job and device label only, with no package label
                // passed.
                for (String dLabel : request.getDetachDevicesDetails().getDeviceLabels()) {
                    input.removePackageLabelFromDevice(jobId, dLabel);
                }
            }
        };

        OfflineStore.processWrite(detachDevicesFromPackage);

        return DetachDevicesFromTransferPackageResponse.builder()
                .build();
    }

    @Override
    public GetTransferPackageResponse getTransferPackage(GetTransferPackageRequest request) {
        String jobId = request.getId();
        String pkgLabel = request.getTransferPackageLabel();

        OfflineStoreContent content = OfflineStore.getContent();
        // Plain read with no write step; the package is returned exactly as the store holds it.
        TransferPackage pkg = content.getTransferPackage(jobId, pkgLabel);

        return GetTransferPackageResponse.builder()
                .transferPackage(pkg)
                .build();
    }

    @Override
    public UpdateTransferPackageResponse updateTransferPackage(UpdateTransferPackageRequest request) {
        String jobId = request.getId();
        String pkgLabel = request.getTransferPackageLabel();

        final UpdateTransferPackageDetails details = request.getUpdateTransferPackageDetails();

        OfflineContentProcessor updatePackage = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.updateTransferPackage(jobId, pkgLabel, details);
            }
        };

        OfflineStoreContent input = OfflineStore.processWrite(updatePackage);

        TransferPackage updatedPackage = input.getTransferPackage(jobId, pkgLabel);

        return UpdateTransferPackageResponse.builder()
                .transferPackage(updatedPackage)
                .build();
    }

    @Override
    public DeleteTransferPackageResponse deleteTransferPackage(DeleteTransferPackageRequest request) {
        String jobId = request.getId();
        String pkgLabel = request.getTransferPackageLabel();

        OfflineContentProcessor deletePackage = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.deleteTransferPackage(jobId, pkgLabel);
            }
        };

        // The response is empty, so callers learn nothing about whether a package was actually
        // removed.
        OfflineStore.processWrite(deletePackage);

        return DeleteTransferPackageResponse.builder()
                .build();
    }

    @Override
    public ListTransferPackagesResponse listTransferPackages(ListTransferPackagesRequest request) {
        String jobId = request.getId();
        String lifecycleState = request.getLifecycleState() == null ? null : request.getLifecycleState().getValue();

        List<TransferPackageSummary> pkgList = new ArrayList<>();

        OfflineStoreContent content = OfflineStore.getContent();

        for (TransferPackage pkg : content.getTransferPackages().values()) {
            // Packages from all jobs are scanned. The comparison calls equals on the stored job
            // id, so a null request id matches no package whose job id is set.
            if (pkg.getTransferJobId().equals(jobId)) {
                // A null state keeps every package of the job; otherwise values are compared
                // case-insensitively.
                if (lifecycleState == null || pkg.getLifecycleState().getValue().equalsIgnoreCase(lifecycleState)) {
                    pkgList.add(getSummary(pkg));
                }
            }
        }

        MultipleTransferPackages packages = new MultipleTransferPackages(pkgList);
        return ListTransferPackagesResponse.builder()
                .multipleTransferPackages(packages)
                .build();
    }

    /**
     * The summary keeps only the label, the state (mapped by string value) and the creation time.
     */
    private TransferPackageSummary getSummary(TransferPackage pkg) {
        return TransferPackageSummary.builder()
                .label(pkg.getLabel())
                .lifecycleState(TransferPackageSummary.LifecycleState.create(pkg.getLifecycleState().getValue()))
                .creationTime(pkg.getCreationTime())
                .build();
    }

    @Override
    public void close() throws Exception {
    }
}
