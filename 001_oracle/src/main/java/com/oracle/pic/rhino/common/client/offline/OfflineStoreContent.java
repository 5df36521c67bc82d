/*
 * Holds the whole offline data set in memory as Jackson-serialized maps: transfer jobs and
 * appliance export jobs keyed by id, transfer packages and devices keyed by label, appliances, and
 * a tenant id. Callers look records up, add them, or replace them. Updates never edit a stored
 * object: they copy it with its builder, override the changed fields, and put the result back
 * under the same key. Device and package lookups take a job id and a label, and succeed only if
 * the job exists and the record's transferJobId matches, because every job shares the label maps.
 * A missing record raises RuntimeException rather than returning null.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.oracle.pic.rhino.model.ApplianceExportJob;
import com.oracle.pic.rhino.model.NewTransferDevice;
import com.oracle.pic.rhino.model.TransferAppliance;
import com.oracle.pic.rhino.model.TransferDevice;
import com.oracle.pic.rhino.model.TransferJob;
import com.oracle.pic.rhino.model.TransferPackage;
import com.oracle.pic.rhino.model.UpdateApplianceExportJobDetails;
import com.oracle.pic.rhino.model.UpdateTransferDeviceDetails;
import com.oracle.pic.rhino.model.UpdateTransferJobDetails;
import com.oracle.pic.rhino.model.UpdateTransferPackageDetails;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OfflineStoreContent {

    @JsonProperty
    private String tenantId = null;

    /**
     * Package-private no-argument constructor; every map starts empty and tenantId starts null, so
     * fresh content holds no records.
     */
    OfflineStoreContent() {}

    /**
     * Jobs are keyed by their own getId(); addTransferJob and updateTransferJob both write under
     * that key, keeping key and id in step.
     */
    @JsonProperty
    private Map<String, TransferJob> transferJobs = new HashMap<>();

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it alter this content.
     */
    Map<String, TransferJob> getTransferJobs() {
        return transferJobs;
    }

    /**
     * Strict lookup used by most job methods: an unknown id throws RuntimeException with the id in
     * its message instead of returning null.
     */
    TransferJob getTransferJob(String jobId) {
        TransferJob job = transferJobs.get(jobId);
        if (job == null) {
            throw new RuntimeException("Job not found for id: " + jobId);
        }
        return job;
    }

    /**
     * Builds a job view with its attachments. It copies the stored job, then scans every device
     * and every package and appends the label of each one whose transferJobId equals jobId. For
     * example, devices D1 and D2 plus package P1 on job J give device labels D1, D2 and package
     * label P1, in HashMap order. The cost is linear in all devices and packages across all jobs.
     */
    TransferJob deepGetTransferJob(String jobId) {
        TransferJob job = getTransferJob(jobId);
        TransferJob newJob = TransferJob.builder().copy(job).build();
        for (OfflineTransferDevice device : getTransferDevices().values()) {
            TransferDevice td = device.getTransferDevice();
            if (td.getTransferJobId().equals(jobId)) {
                newJob.getAttachedTransferDeviceLabels().add(td.getLabel());
            }
        }
        for (TransferPackage pkg : getTransferPackages().values()) {
            if (pkg.getTransferJobId().equals(jobId)) {
                newJob.getAttachedTransferPackageLabels().add(pkg.getLabel());
            }
        }
        return newJob;
    }


    /**
     * Inserts or overwrites by id; adding a job whose id is already stored replaces the old job
     * without error.
     */
    void addTransferJob(TransferJob job) {
        transferJobs.put(job.getId(), job);
    }

    /**
     * Partial update. Lifecycle state, display name and device type are each taken from details
     * when non-null and kept from the stored job otherwise. Enum values cross from the details
     * types by their string value, and every other field comes from copy(job). Throws if jobId is
     * unknown.
     */
    void updateTransferJob(String jobId, UpdateTransferJobDetails details) {
        TransferJob job = getTransferJob(jobId);
        TransferJob.LifecycleState state = job.getLifecycleState();
        if (details.getLifecycleState() != null) {
            state = TransferJob.LifecycleState.create(details.getLifecycleState().getValue());
        }
        String displayName = details.getDisplayName() != null ? details.getDisplayName() : job.getDisplayName();
        TransferJob.DeviceType deviceType = job.getDeviceType();

        if (details.getDeviceType() != null) {
            deviceType = TransferJob.DeviceType.create(details.getDeviceType().getValue());
        }

        TransferJob updatedJob = TransferJob.builder()
                .copy(job)
                .lifecycleState(state)
                .displayName(displayName)
                .deviceType(deviceType)
                .build();
        transferJobs.put(job.getId(), updatedJob);
    }

    /**
     * Linear scan over all jobs that returns the first job whose label equals jobLabel, so on
     * duplicate labels the HashMap order decides. Throws if no job matches.
     */
    TransferJob getTransferJobByLabel(String jobLabel) {
        for (TransferJob job : transferJobs.values()) {
            if (job.getLabel().equals(jobLabel)) {
                return job;
            }
        }
        throw new RuntimeException("Job not found for label: " + jobLabel);
    }

    /**
     * Resolves the package by label alone, with no job id check, then returns the job named by its
     * transferJobId. Throws if the package is missing or that job is no longer stored.
     */
    TransferJob getTransferJobByPackageLabel(String packageLabel) {
        TransferPackage pkg = transferPackages.get(packageLabel);
        if (pkg == null) {
            throw new RuntimeException("Could not find job associalted with pkg label: " + packageLabel);
        }
        return getTransferJob(pkg.getTransferJobId());
    }

    /**
     * Removes the job only from the job map; devices and packages whose transferJobId names it
     * stay in their maps.
     */
    void deleteTransferJob(String jobId) {
        // ensure it exists
        TransferJob job = getTransferJob(jobId);
        // remove it
        transferJobs.remove(job.getId());
    }

    /**
     * Keyed by label, not by job, so one label names one package across all jobs; job membership
     * is checked through each package's transferJobId.
     */
    @JsonProperty
    private Map<String, TransferPackage> transferPackages = new HashMap<>();

    /**
     * Keyed by device label; each value wraps the TransferDevice together with its encryption
     * passphrase.
     */
    @JsonProperty
    private Map<String, OfflineTransferDevice> transferDevices = new HashMap<>();

    /**
     * Converts a NewTransferDevice into a stored device. It copies job id, serial number, label,
     * creation time and lifecycle state (by string value), and builds the upload log path as
     * jobId/label/upload_summary.txt; job J1 with label AB12CD34 gives
     * J1/AB12CD34/upload_summary.txt. The passphrase is stored beside the device in the wrapper.
     * The job is not checked, and an existing label is overwritten.
     */
    void addNewTransferDevice(NewTransferDevice device) {
        TransferDevice td = TransferDevice.builder()
                .transferJobId(device.getTransferJobId())
                .serialNumber(device.getSerialNumber())
                .label(device.getLabel())
                .lifecycleState(TransferDevice.LifecycleState.create(device.getLifecycleState().getValue()))
                .creationTime(device.getCreationTime())
                .uploadStatusLogUri(device.getTransferJobId() + "/" + device.getLabel() + "/upload_summary.txt")
                .build();
        String passphrase = device.getEncryptionPassphrase();
        OfflineTransferDevice offlineDevice = new OfflineTransferDevice(td, passphrase);
        transferDevices.put(device.getLabel(), offlineDevice);
    }

    TransferDevice getTransferDevice(String jobId, String deviceLabel) {
        return getOfflineTransferDevice(jobId, deviceLabel).getTransferDevice();
    }


    /**
     * Shared guard for device access. It checks, in order, that the job exists, that the label
     * exists, and that the device belongs to that job, and each failure throws its own
     * RuntimeException. A label stored under another job is therefore reported as not found for
     * this job.
     */
    private OfflineTransferDevice getOfflineTransferDevice(String jobId, String deviceLabel) {
        TransferJob job = transferJobs.get(jobId);
        if (job == null) {
            throw new RuntimeException("Job not found for id: " + jobId);
        }
        OfflineTransferDevice device = transferDevices.get(deviceLabel);
        if (device == null) {
            throw new RuntimeException("device not found for label: " + deviceLabel);
        }
        if (!device.getTransferDevice().getTransferJobId().equals(jobId)) {
            throw new RuntimeException("transfer device not found for job: " + jobId + " and label: " + deviceLabel);
        }
        return device;
    }

    /**
     * Replaces only the lifecycle state, upper-casing the given value before converting it, so
     * preparing is looked up as PREPARING. The details must carry a non-null lifecycle state. A
     * new wrapper is stored with the old passphrase, so the passphrase survives the update.
     */
    void updateTransferDevice(String jobId, String deviceLabel, UpdateTransferDeviceDetails details) {
        OfflineTransferDevice offlineDevice = getOfflineTransferDevice(jobId, deviceLabel);
        TransferDevice updateDevice = TransferDevice.builder()
                .copy(offlineDevice.getTransferDevice())
                .lifecycleState(TransferDevice.LifecycleState.create(details.getLifecycleState().getValue().toUpperCase()))
                .build();

        OfflineTransferDevice newOfflineDevice = new OfflineTransferDevice(updateDevice, offlineDevice.getEncryptionPassphrase());

        transferDevices.put(deviceLabel, newOfflineDevice);
    }

    /**
     * Same replacement as updateTransferDevice, but it takes the target state directly with no
     * string conversion or upper-casing.
     */
    void updateTransferDeviceState(String jobId, String deviceLabel, TransferDevice.LifecycleState state) {
        OfflineTransferDevice offlineDevice = getOfflineTransferDevice(jobId, deviceLabel);

        TransferDevice updateDevice = TransferDevice.builder()
                .copy(offlineDevice.getTransferDevice())
                .lifecycleState(state)
                .build();

        OfflineTransferDevice newOfflineDevice = new OfflineTransferDevice(updateDevice, offlineDevice.getEncryptionPassphrase());

        transferDevices.put(deviceLabel, newOfflineDevice);
    }

    /**
     * Sets the device's attachedTransferPackageLabel, overwriting any earlier value; the package
     * label is not checked against the package map.
     */
    void addPackageLabelToDevice(String jobId, String packageLabel, String deviceLabel) {
        OfflineTransferDevice offlineDevice = getOfflineTransferDevice(jobId, deviceLabel);
        TransferDevice updateDevice = TransferDevice.builder()
                .copy(offlineDevice.getTransferDevice())
                .attachedTransferPackageLabel(packageLabel)
                .build();

        OfflineTransferDevice newOfflineDevice = new OfflineTransferDevice(updateDevice, offlineDevice.getEncryptionPassphrase());
        transferDevices.put(deviceLabel, newOfflineDevice);
    }

    /**
     * Clears the attached package label by setting it to null, keeping all other device fields and
     * the passphrase.
     */
    void removePackageLabelFromDevice(String jobId, String deviceLabel) {
        OfflineTransferDevice offlineDevice = getOfflineTransferDevice(jobId, deviceLabel);
        TransferDevice updateDevice = TransferDevice.builder()
                .copy(offlineDevice.getTransferDevice())
                .attachedTransferPackageLabel(null)
                .build();

        OfflineTransferDevice newOfflineDevice = new OfflineTransferDevice(updateDevice, offlineDevice.getEncryptionPassphrase());
        transferDevices.put(deviceLabel, newOfflineDevice);
    }

    /**
     * Validates through the job-checked guard, so a device belonging to a different job cannot be
     * removed by passing this job's id.
     */
    void deleteTransferDevice(String jobId, String deviceLabel) {
        // ensure it exists
        getOfflineTransferDevice(jobId, deviceLabel);
        // remove it
        transferDevices.remove(deviceLabel);
    }

    /**
     * Applies the same three checks as the device guard: the job exists, the label exists, and the
     * package's transferJobId equals jobId.
     */
    public TransferPackage getTransferPackage(String jobId, String pkgLabel) {
        TransferJob job = transferJobs.get(jobId);
        if (job == null) {
            throw new RuntimeException("Job not found for id: " + jobId);
        }
        TransferPackage pkg = transferPackages.get(pkgLabel);
        if (pkg == null) {
            throw new RuntimeException("Package not found for label: " + pkgLabel);
        }
        if (!pkg.getTransferJobId().equals(jobId)) {
            throw new RuntimeException("transfer package not found for job: " + jobId + " and label: " + pkgLabel);
        }
        return pkg;
    }

    /**
     * Stores by label without checking the job; an existing package with the same label is
     * overwritten.
     */
    public void addTransferPackage(TransferPackage pkg) {
        transferPackages.put(pkg.getLabel(), pkg);
    }

    /**
     * Partial update. Both tracking numbers, the vendor and the lifecycle state each keep the
     * stored value when the details field is null. The state crosses by its string value, and the
     * job-checked lookup throws for an unknown or mismatched package.
     */
    public void updateTransferPackage(String jobId, String pkgLabel, UpdateTransferPackageDetails details) {
        String trackingNo = details.getOriginalPackageDeliveryTrackingNumber();
        String returnTrackingNo = details.getReturnPackageDeliveryTrackingNumber();
        String vendor = details.getPackageDeliveryVendor();
        UpdateTransferPackageDetails.LifecycleState state = details.getLifecycleState();

        TransferPackage pkg = getTransferPackage(jobId, pkgLabel);
        TransferPackage updatePackage = TransferPackage.builder()
                .copy(pkg)
                .originalPackageDeliveryTrackingNumber(trackingNo == null ? pkg.getOriginalPackageDeliveryTrackingNumber() : trackingNo)
                .returnPackageDeliveryTrackingNumber(returnTrackingNo == null ? pkg.getReturnPackageDeliveryTrackingNumber() : returnTrackingNo)
                .packageDeliveryVendor(vendor == null ? pkg.getPackageDeliveryVendor() : vendor)
                .lifecycleState(state == null ? pkg.getLifecycleState() : TransferPackage.LifecycleState.create(state.getValue()))
                .build();
        transferPackages.put(pkgLabel, updatePackage);
    }

    public void updateTransferPackageState(String jobId, String pkgLabel, TransferPackage.LifecycleState state) {
        TransferPackage pkg = getTransferPackage(jobId, pkgLabel);
        TransferPackage updatePackage = TransferPackage.builder()
                .copy(pkg)
                .lifecycleState(state)
                .build();
        transferPackages.put(pkgLabel, updatePackage);
    }

    public void deleteTransferPackage(String jobId, String pkgLabel) {
        // ensure it exists
        getTransferPackage(jobId, pkgLabel);
        // remove it
        transferPackages.remove(pkgLabel);
    }

    public Map<String, TransferPackage> getTransferPackages() {
        return transferPackages;
    }

    Map<String, OfflineTransferDevice> getTransferDevices() {
        return transferDevices;
    }


    // Transfer Appliance models

    @JsonProperty
    private Map<String, TransferAppliance> transferAppliances = new HashMap<>();

    public Map<String, TransferAppliance> getTransferAppliances() {
        return transferAppliances;
    }


    // Appliance export job code
    @JsonProperty
    private Map<String, ApplianceExportJob> applianceExportJobs = new HashMap<>();

    public Map<String, ApplianceExportJob> getApplianceExportJobs() {
        return applianceExportJobs;
    }


    /**
     * Compares the tenant id and all five maps, so two contents are equal only when every stored
     * record compares equal under its own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OfflineStoreContent that = (OfflineStoreContent) o;
        return Objects.equals(tenantId, that.tenantId) &&
                Objects.equals(transferJobs, that.transferJobs) &&
                Objects.equals(transferPackages, that.transferPackages) &&
                Objects.equals(transferDevices, that.transferDevices) &&
                Objects.equals(transferAppliances, that.transferAppliances) &&
                Objects.equals(applianceExportJobs, that.applianceExportJobs);
    }

    /**
     * Hashes the same six fields that equals compares, keeping the two methods consistent.
     */
    @Override
    public int hashCode() {

        return Objects.hash(tenantId, transferJobs, transferPackages, transferDevices, transferAppliances, applianceExportJobs);
    }

    /**
     * Strict lookup like getTransferJob; throws when the id is not stored.
     */
    ApplianceExportJob getApplianceExportJob(String id) {
        ApplianceExportJob job = applianceExportJobs.get(id);
        if (job == null) {
            throw new RuntimeException("Export Job not found for id: " + id);
        }
        return job;
    }

    /**
     * Inserts or overwrites under the export job's own id.
     */
    void addApplianceExportJob(ApplianceExportJob job) {
        applianceExportJobs.put(job.getId(), job);
    }

    /**
     * Partial update like updateTransferJob, covering lifecycle state, display name and lifecycle
     * state details; each keeps its stored value when the details field is null.
     */
    void updateApplianceExportJobb(String id, UpdateApplianceExportJobDetails details) {
        ApplianceExportJob job = getApplianceExportJob(id);
        ApplianceExportJob.LifecycleState state = job.getLifecycleState();
        if (details.getLifecycleState() != null) {
            state = ApplianceExportJob.LifecycleState.create(details.getLifecycleState().getValue());
        }
        String displayName = details.getDisplayName() != null ? details.getDisplayName() : job.getDisplayName();
        String lifeCycleDetails = job.getLifecycleStateDetails();
        if (details.getLifecycleStateDetails() != null) {
            lifeCycleDetails = details.getLifecycleStateDetails();
        }
        ApplianceExportJob updatedJob = ApplianceExportJob.builder()
                .copy(job)
                .lifecycleState(state)
                .displayName(displayName)
                .lifecycleStateDetails(lifeCycleDetails)
                .build();
        applianceExportJobs.put(job.getId(), updatedJob);
    }
}
