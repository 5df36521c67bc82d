/*
 * Serves the package and device calls of the ACP client interface from the local offline store
 * rather than from a remote service. Each read method loads a fresh snapshot through
 * OfflineStore.getContent. It then converts the internal TransferPackage and TransferDevice
 * records into ACP model objects with convertToAcpPackage and convertToAcpDevice. Each write
 * method passes an anonymous OfflineContentProcessor to OfflineStore.processWrite, which loads,
 * changes and saves the store in one pass, and then converts from the content that call returns.
 * Packages reach their transfer job by job id, and devices reach theirs by package label. The
 * remaining appliance, purchase, entitlement, billing, export job, secret and progress metric
 * methods throw RuntimeException, and close does nothing.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.oracle.pic.rhino.client.acp.model.ApplianceExportJob;
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobDecryptionPassphrase;
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary;
import com.oracle.pic.rhino.client.acp.model.BillingStatus;
import com.oracle.pic.rhino.client.acp.model.CleanUpIdentityResult;
import com.oracle.pic.rhino.client.acp.model.CreateTransferAppliancePurchaseDetails;
import com.oracle.pic.rhino.client.acp.model.ExportUserDetails;
import com.oracle.pic.rhino.client.acp.model.ExportUserPublicKey;
import com.oracle.pic.rhino.client.acp.model.Secret;
import com.oracle.pic.rhino.client.acp.model.SecretDetails;
import com.oracle.pic.rhino.client.acp.model.SecretPutDetails;
import com.oracle.pic.rhino.client.acp.model.Secrets;
import com.oracle.pic.rhino.client.acp.model.TransferAppliance;
import com.oracle.pic.rhino.client.acp.model.TransferApplianceEncryptionPassphrase;
import com.oracle.pic.rhino.client.acp.model.TransferApplianceEntitlement;
import com.oracle.pic.rhino.client.acp.model.TransferAppliancePurchase;
import com.oracle.pic.rhino.client.acp.model.TransferDeviceEncryptionPassphrase;
import com.oracle.pic.rhino.client.acp.model.TransferDeviceWithoutPassphrase;
import com.oracle.pic.rhino.client.acp.model.TransferPackage;
import com.oracle.pic.rhino.client.acp.model.TransferProgressMetrics;
import com.oracle.pic.rhino.client.acp.model.UpdateApplianceExportJobDetails;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferApplianceDetails;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferApplianceEntitlementDetails;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferAppliancePurchaseDetails;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferDeviceDetails;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferDeviceTrackingState;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferPackageDetails;
import com.oracle.pic.rhino.common.client.IAcpClient;
import com.oracle.pic.rhino.model.TransferDevice;
import com.oracle.pic.rhino.model.TransferJob;

import java.util.ArrayList;
import java.util.List;

public class OfflineAcpClient implements IAcpClient {

    /**
     * Scans every stored package and keeps those whose lifecycle state value equals the requested
     * one ignoring case, so values differing only in letter case still match. Each kept package is
     * converted together with its owning job, which is looked up by the package's job id through
     * deepGetTransferJob. An empty store or no match gives an empty list, never null.
     */
    @Override
    public List<TransferPackage> listPackages(TransferPackage.LifecycleState lifecycleState, boolean listAll) {
        OfflineStoreContent content = OfflineStore.getContent();

        List<TransferPackage> result = new ArrayList<>();

        for (com.oracle.pic.rhino.model.TransferPackage p : content.getTransferPackages().values()) {
            if (p.getLifecycleState().getValue().equalsIgnoreCase(lifecycleState.getValue())) {
                String jobId = p.getTransferJobId();
                TransferJob job = content.deepGetTransferJob(jobId);
                result.add(convertToAcpPackage(job, p));
            }
        }

        return result;
    }

    /**
     * Finds the package by its own label first and only then checks that its job carries the given
     * job label. The first label match settles the outcome: if its job label differs, the method
     * throws at once instead of scanning on. Both failure paths throw a RuntimeException that
     * names the two labels.
     */
    @Override
    public TransferPackage getPackage(String transferJobLabel, String id) {
        OfflineStoreContent content = OfflineStore.getContent();

        for (com.oracle.pic.rhino.model.TransferPackage p : content.getTransferPackages().values()) {
            if (p.getLabel().equals(id)) {
                String jobId = p.getTransferJobId();
                TransferJob job = content.deepGetTransferJob(jobId);
                if (!job.getLabel().equals(transferJobLabel)) {
                    throw new RuntimeException("could not find package for job label: " + transferJobLabel + " and package label: " + id);
                }
                return convertToAcpPackage(job, p);
            }
        }

        throw new RuntimeException("could not find package for job label: " + transferJobLabel + " and package label: " + id);
    }

    /**
     * Builds the ACP view by taking the package label, lifecycle state and delivery tracking
     * fields from the package, and the bucket name, compartment, job id, job label and attached
     * device labels from the job. workflowId is always null here. The lifecycle state crosses
     * between the two model enums by its string value.
     */
    private TransferPackage convertToAcpPackage(TransferJob job, com.oracle.pic.rhino.model.TransferPackage p) {
        // Copying into a new list means the built package holds its own list, so adding or
        // removing labels on either side later does not change the other.
        List<String> attachedTransferDeviceLabels = new ArrayList<>(job.getAttachedTransferDeviceLabels());
        return TransferPackage.builder()
                .transferPackageLabel(p.getLabel())
                .workflowId(null)
                .lifecycleState(TransferPackage.LifecycleState.create(p.getLifecycleState().getValue()))
                .bucketName(job.getUploadBucketName())
                .compartmentId(job.getCompartmentId())
                .originalPackageDeliveryTrackingNumber(p.getOriginalPackageDeliveryTrackingNumber())
                .returnPackageDeliveryTrackingNumber(p.getReturnPackageDeliveryTrackingNumber())
                .packageDeliveryVendor(p.getPackageDeliveryVendor())
                .attachedTransferJobOcid(job.getId())
                .attachedTransferJobLabel(job.getLabel())
                .attachedTransferDevices(attachedTransferDeviceLabels)
                .build();
    }

    /**
     * Returns the first package met in the store's iteration order whose state is Cancelled or
     * Shipping; both states lead to the same conversion. Returns null when no package is in either
     * state. Unlike the other reads, the job here is looked up with getTransferJob rather than
     * deepGetTransferJob.
     */
    @Override
    public TransferPackage getNextPackageToProcess() {
        OfflineStoreContent content = OfflineStore.getContent();

        for (com.oracle.pic.rhino.model.TransferPackage p : content.getTransferPackages().values()) {
            if (p.getLifecycleState().equals(com.oracle.pic.rhino.model.TransferPackage.LifecycleState.Cancelled)) {
                TransferJob job = content.getTransferJob(p.getTransferJobId());
                return convertToAcpPackage(job, p);
            } else if (p.getLifecycleState().equals(com.oracle.pic.rhino.model.TransferPackage.LifecycleState.Shipping)) {
                TransferJob job = content.getTransferJob(p.getTransferJobId());
                return convertToAcpPackage(job, p);
            }
        }

        return null;
    }

    /**
     * The lookup and the state change run inside processWrite, so the store is read, changed and
     * written back as one step. When details carries no lifecycle state, the store is still read
     * and saved, but unchanged.
     */
    @Override
    public TransferPackage updatePackage(String transferJobLabel, final String id, final UpdateTransferPackageDetails details) {
        OfflineStoreContent content = OfflineStore.processWrite(new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                // The job is resolved from its label, and the package is then addressed by that
                // job's id together with the package label.
                TransferJob job = input.getTransferJobByLabel(transferJobLabel);
                input.getTransferPackage(job.getId(), id);

                // at the moment only lifecycleState is supported
                if (details.getLifecycleState() != null) {
                    // The ACP state is turned into the internal enum through its string value,
                    // e.g. an ACP state whose value is Shipping becomes the internal state created
                    // from Shipping.
                    input.updateTransferPackageState(job.getId(), id, com.oracle.pic.rhino.model.TransferPackage.LifecycleState.create(details.getLifecycleState().getValue()));
                }
            }
        });

        // Reads back from the same content object that processWrite saved, so the returned package
        // shows the new state without a second file read.
        TransferJob job = content.getTransferJobByLabel(transferJobLabel);
        com.oracle.pic.rhino.model.TransferPackage p = content.getTransferPackage(job.getId(), id);
        return convertToAcpPackage(job, p);
    }

    /**
     * Resolves the owning job from the package label, then looks the device up by that job's id
     * and the device label.
     */
    @Override
    public TransferDeviceWithoutPassphrase getDevice(String transferPackageLabel, String id) {
        OfflineStoreContent content = OfflineStore.getContent();

        TransferJob job = content.getTransferJobByPackageLabel(transferPackageLabel);
        TransferDevice d = content.getTransferDevice(job.getId(), id);
        return convertToAcpDevice(d);
    }

    /**
     * Copies the serial number, label, upload status log URI and attached package label, and maps
     * the lifecycle state by its string value. The result type carries no passphrase; passphrases
     * are only returned by getEncryptionPassphrases.
     */
    private TransferDeviceWithoutPassphrase convertToAcpDevice(TransferDevice d) {
        return TransferDeviceWithoutPassphrase.builder()
                .serialNumber(d.getSerialNumber())
                .transferDeviceLabel(d.getLabel())
                .uploadStatusLogUri(d.getUploadStatusLogUri())
                .lifecycleState(TransferDeviceWithoutPassphrase.LifecycleState.create(d.getLifecycleState().getValue()))
                .attachedTransferPackageLabel(d.getAttachedTransferPackageLabel())
                .build();
    }

    /**
     * Only the lifecycle state from details is applied. Its value is read without a null check, so
     * details must carry a lifecycle state, which differs from updatePackage. The device is found
     * in the job that owns pLabel, and the result is read back from the saved content.
     */
    @Override
    public TransferDeviceWithoutPassphrase updateDevice(final String pLabel, final String dLabel, final UpdateTransferDeviceDetails details) {
        OfflineStoreContent content = OfflineStore.processWrite(new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                TransferJob job = input.getTransferJobByPackageLabel(pLabel);
                input.updateTransferDeviceState(job.getId(), dLabel, TransferDevice.LifecycleState.create(details.getLifecycleState().getValue()));
            }
        });

        TransferJob job = content.getTransferJobByPackageLabel(pLabel);
        TransferDevice d = content.getTransferDevice(job.getId(), dLabel);
        return convertToAcpDevice(d);
    }

    /**
     * Returns the device exactly as currently stored by delegating to getDevice; nothing is
     * written to the store.
     */
    @Override
    public TransferDeviceWithoutPassphrase trackState(String transferPackageId,
                                                      String transferDeviceId, UpdateTransferDeviceTrackingState.TrackingState state) {
        return getDevice(transferPackageId, transferDeviceId);
    }

    /**
     * Walks every offline device record and keeps those whose attached package label equals
     * transferPackageId. The passphrase comes from the OfflineTransferDevice wrapper, which keeps
     * it next to the plain device. A package with no attached devices gives an empty list.
     */
    @Override
    public List<TransferDeviceEncryptionPassphrase> getEncryptionPassphrases(String transferPackageId) {
        List<TransferDeviceEncryptionPassphrase> result = new ArrayList<>();
        OfflineStoreContent content = OfflineStore.getContent();

        for (OfflineTransferDevice d : content.getTransferDevices().values()) {
            if (d.getTransferDevice().getAttachedTransferPackageLabel().equals(transferPackageId)) {
                result.add(TransferDeviceEncryptionPassphrase.builder()
                        .serialNumber(d.getTransferDevice().getSerialNumber())
                        .transferDeviceLabel(d.getTransferDevice().getLabel())
                        .encryptionPassphrase(d.getEncryptionPassphrase())
                        .build());
            }
        }

        return result;
    }

    // Appliance APIs are not implemented

    @Override
    public TransferAppliance getAppliance(String transferJobLabel, String xaLabel) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public List<TransferAppliance> listAppliances(TransferAppliance.LifecycleState state, boolean listAll) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferAppliance getNextReceivedTransferAppliance() {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferAppliance updateAppliance(String jobLabel, String xaLabel,
                                             UpdateTransferApplianceDetails details) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferAppliance updateTransferApplianceByXALabelAndSerialNo(String serialNo, String xaLabel, UpdateTransferApplianceDetails details) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public void updateSerialNo(String jobId, String serialNumber) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public void generateAppliancePassphrase(String jobLabel, String xaLabel) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferApplianceEncryptionPassphrase getAppliancePassphrase(String jobLabel, String xaLabel) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferAppliancePurchase addXaPurchase(CreateTransferAppliancePurchaseDetails createTransferAppliancePurchaseDetails) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferAppliancePurchase getXaPurchase(String orderId) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferAppliancePurchase updateXaPurchase(String orderId, UpdateTransferAppliancePurchaseDetails updateTransferDeviceDetails) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public List<TransferAppliancePurchase> listXaPurchases(
            final String tenantId) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public List<TransferAppliance> listXaUsageForTenant(String tenantId) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferApplianceEntitlement getXaEntitlement(String tenantId) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public TransferApplianceEntitlement updateXaEntitlement(String tenantId, UpdateTransferApplianceEntitlementDetails details) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public List<TransferApplianceEntitlement> listEntitlementsByState(String state) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public void deleteXaEntitlement(String tenantId) {
        throw new RuntimeException("offline mode not implemented for appliance entitlment operations");
    }

    @Override
    public List<BillingStatus> listBillingStatus() {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public BillingStatus getBillingStatus(String tenantId) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    @Override
    public String getPropertyOverride(String propertyKey, String tenantId) {
        throw new RuntimeException("offline mode not implemented for appliance operations");
    }

    /**
     * Export job calls fail with their own message text, so a caller can tell from the error which
     * group of operations is missing offline.
     */
    @Override
    public List<ApplianceExportJobSummary> listApplianceExportJobsByState(ApplianceExportJob.LifecycleState state, String lifeCycleDetails) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public List<ApplianceExportJobSummary> listApplianceExportJobsByIdentityInitializationRequired() {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public ApplianceExportJob getApplianceExportJob(String jobId) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public ApplianceExportJob updateApplianceExportJob(String jobId,
                                                       UpdateApplianceExportJobDetails updateApplianceExportJobDetails) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public ApplianceExportJobDecryptionPassphrase generateDecryptionPassphrase(String jobId) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public ApplianceExportJobDecryptionPassphrase getDecryptionPassphrase(String jobId) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public ExportUserDetails initializeIdentity(String jobId, String callerId) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public ExportUserPublicKey addBucketAccessPolicies(String jobId, ExportUserDetails exportUserDetails) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public ExportUserPublicKey addDownLoadUserPublicKey(String jobId, ExportUserPublicKey downloadUserPublicKey) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    @Override
    public CleanUpIdentityResult cleanUpIdentity(String jobId) {
        throw new RuntimeException("offline mode not implemented for Export Job operations");
    }

    /**
     * Secret operations throw in the same way as the appliance and export job calls.
     */
    @Override
    public Secret createSecret(SecretDetails secretDetails) {
        throw new RuntimeException("offline mode not implemented for Secrets operations");
    }

    @Override
    public Secrets listSecrets(String compartmentId, String name, String lifecycleState) {
        throw new RuntimeException("offline mode not implemented for Secrets operations");
    }

    @Override
    public Secret retrieveSecret(String secretId, boolean anyStatus) {
        throw new RuntimeException("offline mode not implemented for Secrets operations");
    }

    @Override
    public Secret updateSecret(String secretId, SecretPutDetails secretPutDetails) {
        throw new RuntimeException("offline mode not implemented for Secrets operations");
    }


    /**
     * Progress metrics for exports, packages and appliances all throw, so offline callers get no
     * transfer progress.
     */
    @Override
    public TransferProgressMetrics getExportTransferProgressMetrics(String jobId) {
        throw new RuntimeException("offline mode not implemented for TransferProgressMetrics operations");
    }

    @Override
    public TransferProgressMetrics getPackageTransferProgressMetrics(String jobId) {
        throw new RuntimeException("offline mode not implemented for TransferProgressMetrics operations");
    }

    @Override
    public TransferProgressMetrics getApplianceTransferProgressMetrics(String jobId) {
        throw new RuntimeException("offline mode not implemented for TransferProgressMetrics operations");
    }

    /**
     * Nothing is held open between calls, since each operation builds its own OfflineStore and
     * reads or writes the file within that call.
     */
    @Override
    public void close() throws Exception {

    }

}
