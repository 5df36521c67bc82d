package com.oracle.pic.rhino.common.client;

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

import java.util.List;

/**
 * An interface defining an ACP client.
 *
 */
public interface IAcpClient extends AutoCloseable {
    // Transfer package and device APIs
    List<TransferPackage> listPackages(
        TransferPackage.LifecycleState aclRequiredState1,
        boolean shouldBypassAcl);

    /**
     * Gets an {@link TransferPackage} by id and compartmentId
     */
    TransferPackage getPackage(String compartmentId, String packageId);

    /**
     * Takes no arguments, so which package comes next is decided entirely by the implementation.
     */
    TransferPackage getNextPackageToProcess();

    TransferPackage updatePackage(String tenantId, String packageId, UpdateTransferPackageDetails details);

    /**
     * Gets a {@link TransferDeviceWithoutPassphrase} (no encryption passphrase)
     */
    TransferDeviceWithoutPassphrase getDevice(String compartmentId, String deviceId);

    /**
     * Keyed by tenantId, while getDevice is keyed by compartmentId, so callers must pass the
     * matching kind of id to each.
     */
    TransferDeviceWithoutPassphrase updateDevice(String tenantId, String deviceId, UpdateTransferDeviceDetails details);

    TransferDeviceWithoutPassphrase trackState(String deviceId, String eventTime,
        UpdateTransferDeviceTrackingState.TrackingState trackingEvent);

    /**
     * getDevice never carries passphrases; they come only from this call. It is keyed by device id
     * alone and may return several.
     */
    List<TransferDeviceEncryptionPassphrase> getEncryptionPassphrases(String deviceId);

    // Appliance APIs

    TransferAppliance getAppliance(String compartmentId, String applianceId);

    List<TransferAppliance> listAppliances(
        TransferAppliance.LifecycleState aclRequiredState1,
        boolean shouldBypassAcl);

    TransferAppliance getNextReceivedTransferAppliance();

    TransferAppliance updateAppliance(String compartmentID, String applianceID,
        UpdateTransferApplianceDetails details);

    /**
     * Finds the appliance by label and serial number instead of its id. Use it when the id is not
     * known.
     */
    TransferAppliance updateTransferApplianceByXALabelAndSerialNo(
            String xaIdentifier,
            String serialNo,
            UpdateTransferApplianceDetails details);

    void updateSerialNo(String applianceId, String serialNo);

    /**
     * Returns nothing. Call getAppliancePassphrase afterwards with the same tenantId and id to
     * read what was generated.
     */
    void generateAppliancePassphrase(String tenantId, String id);

    TransferApplianceEncryptionPassphrase getAppliancePassphrase(String tenantId, String id);


    TransferAppliancePurchase addXaPurchase(CreateTransferAppliancePurchaseDetails details);

    TransferAppliancePurchase getXaPurchase(String transferAppliancePurchaseId);

    TransferAppliancePurchase updateXaPurchase(String id, UpdateTransferAppliancePurchaseDetails details);

    List<TransferAppliancePurchase> listXaPurchases(String compartmentId);

    /**
     * Keyed by entitlementId, despite the name mentioning a tenant.
     */
    List<TransferAppliance> listXaUsageForTenant(
            String entitlementId);

    TransferApplianceEntitlement getXaEntitlement(String entitlementId);

    TransferApplianceEntitlement updateXaEntitlement(String entitlementId,
                                                     UpdateTransferApplianceEntitlementDetails details);

    @SuppressWarnings("checkstyle:HiddenField")
    List<TransferApplianceEntitlement> listEntitlementsByState(String type);

    /**
     * Entitlements are updated and deleted here, not through ITransferApplianceEntitlementClient,
     * which has only create, get and list.
     */
    void deleteXaEntitlement(String entitlementId);


    List<BillingStatus> listBillingStatus();

    BillingStatus getBillingStatus(String tenantId);

    /**
     * Both arguments are plain strings, and the result is a string too, so any typed conversion is
     * left to the caller.
     */
    String getPropertyOverride(String propertyName, String value);

    // Export Job related APIs

    List<ApplianceExportJobSummary> listApplianceExportJobsByState(
            ApplianceExportJob.LifecycleState state,
            String targetDeploymentId);

    List<ApplianceExportJobSummary> listApplianceExportJobsByIdentityInitializationRequired();

    ApplianceExportJob getApplianceExportJob(String id);

    ApplianceExportJob updateApplianceExportJob(String id, UpdateApplianceExportJobDetails patch);

    /**
     * Returns the new passphrase directly. getDecryptionPassphrase reads it back later by the same
     * job id.
     */
    ApplianceExportJobDecryptionPassphrase generateDecryptionPassphrase(String id);

    ApplianceExportJobDecryptionPassphrase getDecryptionPassphrase(String id);

    /**
     * The identity calls chain by type. This result is the input to addBucketAccessPolicies, whose
     * result is the input to addDownLoadUserPublicKey.
     */
    ExportUserDetails initializeIdentity(String tenantId, String targetDeploymentId);

    ExportUserPublicKey addBucketAccessPolicies(String targetDeploymentId, ExportUserDetails exportUserDetails);

    ExportUserPublicKey addDownLoadUserPublicKey(String targetDeploymentId, ExportUserPublicKey exportUserPublicKey);

    /**
     * Takes only the deployment id. Nothing here ties cleanup to a tenant or a job.
     */
    CleanUpIdentityResult cleanUpIdentity(String targetDeploymentId);

    /**
     * Create a secret in customer vault
     *
     * @param secretDetails a {@code SecretDetails} instance
     * @return {@code Secret} instance
     */
    Secret createSecret(SecretDetails secretDetails);

    /**
     * List all the {@code Secrets} in customer vault
     *
     * @param tenantId tenant ocid
     * @param kmsKeyId kms keyId value. If null append at the end will be empty.
     * @param secretName secret name value. If null append at the end will be empty.
     * @return a {@code Secrets} instance
     */
    Secrets listSecrets(String tenantId, String kmsKeyId, String secretName);

    /**
     * Get a secret.
     *
     * @param secretOcid pone secret ocid
     * @param decryptedValue decrypt the secretValue for user if true, otherwise no secretValue is returned
     * @return {@code Secret} instance
     */
    Secret retrieveSecret(String secretOcid, boolean decryptedValue);

    /**
     * Update a secret in customer vault
     *
     * @param secretOcid pone secret ocid
     * @param secretPutDetails {@code SecretPutDetails} instance
     * @return the updated {@code Secret} instance
     */
    Secret updateSecret(String secretOcid, SecretPutDetails secretPutDetails);

    /**
     * Gets information about the transfer progress for the transfer jobs that correspond to the provided export id.
     */
    TransferProgressMetrics getExportTransferProgressMetrics(String exportCartId);

    /**
     * Gets information about the transfer progress of this package.
     */
    TransferProgressMetrics getPackageTransferProgressMetrics(String packageId);

    /**
     * Gets information about the transfer progress of the XA.
     */
    TransferProgressMetrics getApplianceTransferProgressMetrics(String applianceId);
}
