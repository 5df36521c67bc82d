/*
 * Adapts the IAcpClient interface onto seven generated HTTP service clients: transfer packages,
 * transfer devices, transfer appliances, appliance purchases, appliance entitlements (which also
 * answer billing status and property overrides), appliance export jobs, and secrets. Each
 * interface method other than close builds a request object with that request type's builder and
 * passes it to the matching client. It then unwraps the model payload from the response, or drops
 * the response for the void operations, so callers never see response envelopes. The wrapped
 * clients are fixed at construction and no other state is kept between calls. Close releases the
 * package, device, appliance and purchase clients.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.client.acp.ApplianceExportJobClient;
import com.oracle.pic.rhino.client.acp.SecretClient;
import com.oracle.pic.rhino.client.acp.TransferApplianceClient;
import com.oracle.pic.rhino.client.acp.TransferApplianceEntitlementClient;
import com.oracle.pic.rhino.client.acp.TransferAppliancePurchaseClient;
import com.oracle.pic.rhino.client.acp.TransferDeviceClient;
import com.oracle.pic.rhino.client.acp.TransferPackageClient;
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJob;
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobDecryptionPassphrase;
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary;
import com.oracle.pic.rhino.client.acp.model.BillingStatus;
import com.oracle.pic.rhino.client.acp.model.CleanUpIdentityResult;
import com.oracle.pic.rhino.client.acp.model.CreateTransferAppliancePurchaseDetails;
import com.oracle.pic.rhino.client.acp.model.DummyRequestBody;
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
import com.oracle.pic.rhino.client.acp.requests.AddBucketAccessPoliciesRequest;
import com.oracle.pic.rhino.client.acp.requests.AddDownLoadUserPublicKeyRequest;
import com.oracle.pic.rhino.client.acp.requests.CleanUpIdentityRequest;
import com.oracle.pic.rhino.client.acp.requests.CreateSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.CreateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.DeleteTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.GenerateDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GenerateEncryptionPassphraseXARequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.requests.GetDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetEncryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetExportTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetNextReceivedTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.requests.InitializeIdentityRequest;
import com.oracle.pic.rhino.client.acp.requests.ListApplianceExportJobsRequest;
import com.oracle.pic.rhino.client.acp.requests.ListBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.requests.ListEncryptionPassphrasesRequest;
import com.oracle.pic.rhino.client.acp.requests.ListSecretsRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceEntitlementsRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancePurchasesRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceUsageRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferPackagesRequest;
import com.oracle.pic.rhino.client.acp.requests.RetrieveSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.requests.TrackTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceByXALabelAndSerialNoRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceSerialNoRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferPackageRequest;
import com.oracle.pic.rhino.common.client.IAcpClient;

import java.util.List;

public class AcpHttpClientImpl implements IAcpClient {

    /**
     * Every client field is assigned once in the constructor and never replaced, so all calls for
     * one resource group share a single client instance for the life of this object.
     */
    private final TransferPackageClient packageClient;
    private final TransferDeviceClient deviceClient;
    /**
     * Serves appliance reads and updates, passphrase generation and lookup, per-tenant usage
     * listing and appliance progress metrics; purchases and entitlements go through their own
     * clients.
     */
    private final TransferApplianceClient xaClient;
    private final TransferAppliancePurchaseClient xaPurchaseClient;
    /**
     * Besides entitlements, this client also carries the billing status and property override
     * calls.
     */
    private final TransferApplianceEntitlementClient xaEntitlementClient;
    /**
     * Carries every export job call, including the identity setup steps, decryption passphrases
     * and export progress metrics.
     */
    private final ApplianceExportJobClient applianceExportJobClient;
    private final SecretClient secretClient;

    /**
     * Nothing is checked for null here; a null client is only noticed when a method routed to it
     * dereferences the field, which throws NullPointerException.
     */
    public AcpHttpClientImpl(final TransferPackageClient packageClient, final TransferDeviceClient deviceClient,
                             final TransferApplianceClient xaClient,
                             final TransferAppliancePurchaseClient xaPurchaseClient,
                             final TransferApplianceEntitlementClient xaEntitlementClient,
                             final ApplianceExportJobClient applianceExportJobClient, final SecretClient secretClient) {
        this.packageClient = packageClient;
        this.deviceClient = deviceClient;
        this.xaClient = xaClient;
        this.xaPurchaseClient = xaPurchaseClient;
        this.xaEntitlementClient = xaEntitlementClient;
        this.applianceExportJobClient = applianceExportJobClient;
        this.secretClient = secretClient;
    }

    /**
     * The model's LifecycleState and the request's LifecycleState are distinct enums, so the state
     * is carried across by its string value. A null state leaves the filter unset rather than
     * failing. The boolean flag is always sent, and the list is unwrapped from a wrapper object
     * nested inside the response.
     */
    @Override
    public List<TransferPackage> listPackages(final TransferPackage.LifecycleState state, final boolean emptyWorkflowId) {
        return packageClient.listTransferPackages(ListTransferPackagesRequest.builder()
                        .lifecycleState((state != null) ? ListTransferPackagesRequest.LifecycleState.create(state.getValue()) : null)
                        .queryByEmptyWorkflowId(emptyWorkflowId)
                        .build())
                .getMultipleTransferPackageObjects().getTransferPackageObjects();
    }

    /**
     * The tenant id argument is sent as the transfer job label, and together with the package
     * label it identifies one package.
     */
    @Override
    public TransferPackage getPackage(final String appTenantId, final String packageLabel) {
        return packageClient.showTransferPackage(ShowTransferPackageRequest.builder()
                        .transferJobLabel(appTenantId).transferPackageLabel(packageLabel).build())
                .getTransferPackage();
    }

    /**
     * The request carries no parameters, so which package comes back is decided entirely by the
     * service.
     */
    @Override
    public TransferPackage getNextPackageToProcess() {
        return packageClient.getTransferPackage(GetTransferPackageRequest.builder().build()).getTransferPackage();
    }

    /**
     * Uses the same job-label and package-label addressing as getPackage and returns the package
     * as the service reports it after the update.
     */
    @Override
    public TransferPackage updatePackage(
            final String appTenantId, final String packageLabel, final UpdateTransferPackageDetails details) {
        return packageClient.updateTransferPackage(UpdateTransferPackageRequest.builder()
                        .transferJobLabel(appTenantId)
                        .transferPackageLabel(packageLabel)
                        .updateTransferPackageDetails(details)
                        .build())
                .getTransferPackage();
    }

    /**
     * Devices are addressed by package label plus device label. The result type is the variant
     * without passphrase, so encryption passphrases must come from getEncryptionPassphrases.
     */
    @Override
    public TransferDeviceWithoutPassphrase getDevice(final String packageLabel, final String diskLabel) {
        return deviceClient.showTransferDevice(ShowTransferDeviceRequest.builder()
                        .transferPackageLabel(packageLabel).transferDeviceLabel(diskLabel).build())
                .getTransferDeviceWithoutPassphrase();
    }

    /**
     * The returned device is the service's view after the update, in the same passphrase-free form
     * as getDevice.
     */
    @Override
    public TransferDeviceWithoutPassphrase updateDevice(
            final String packageLabel, final String diskLabel, final UpdateTransferDeviceDetails details) {
        return deviceClient.updateTransferDevice(UpdateTransferDeviceRequest.builder()
                        .transferPackageLabel(packageLabel)
                        .transferDeviceLabel(diskLabel)
                        .updateTransferDeviceDetails(details)
                        .build())
                .getTransferDeviceWithoutPassphrase();
    }

    /**
     * Wraps the single tracking state in an UpdateTransferDeviceTrackingState body, since the
     * track request takes a body object rather than a bare enum; it goes through a separate track
     * endpoint, not updateDevice.
     */
    @Override
    public TransferDeviceWithoutPassphrase trackState(
            final String packageLabel, final String diskLabel, final UpdateTransferDeviceTrackingState.TrackingState state) {
        return deviceClient.trackTransferDevice(TrackTransferDeviceRequest.builder()
                        .transferPackageLabel(packageLabel)
                        .transferDeviceLabel(diskLabel)
                        .updateTransferDeviceTrackingState(
                                UpdateTransferDeviceTrackingState.builder().trackingState(state).build())
                        .build())
                .getTransferDeviceWithoutPassphrase();
    }

    /**
     * Passphrases are listed through the package client, not the device client, and are keyed only
     * by package label. That returns the passphrases of the package's devices in one call,
     * unwrapped from the nested collection object.
     */
    @Override
    public List<TransferDeviceEncryptionPassphrase> getEncryptionPassphrases(final String packageLabel) {
        return packageClient.listEncryptionPassphrases(ListEncryptionPassphrasesRequest.builder()
                        .transferPackageLabel(packageLabel).build()).getMultipleTransferDeviceEncryptionPassphraseObjects()
                .getTransferDeviceEncryptionPassphraseObjects();
    }

    /**
     * Mirrors getPackage: the tenant id is sent as the transfer job label alongside the appliance
     * label.
     */
    @Override
    public TransferAppliance getAppliance(final String appTenantId, final String applianceLabel) {
        return xaClient.showTransferAppliance(ShowTransferApplianceRequest.builder()
                        .transferJobLabel(appTenantId).transferApplianceLabel(applianceLabel).build())
                .getTransferAppliance();
    }

    /**
     * Same null handling as listPackages: a non-null state is converted through its string value,
     * and a null state sends no lifecycle filter.
     */
    @Override
    public List<TransferAppliance> listAppliances(final TransferAppliance.LifecycleState state, final boolean queryByEmptyWorkflowId) {
        return xaClient.listTransferAppliances(ListTransferAppliancesRequest.builder()
                        .lifecycleState((state != null) ? ListTransferAppliancesRequest.LifecycleState.create(state.getValue()) : null)
                        .queryByEmptyWorkflowId(queryByEmptyWorkflowId)
                        .build())
                .getMultipleTransferApplianceObjects().getTransferApplianceObjects();
    }

    /**
     * Parameterless request; the service selects the appliance to return.
     */
    @Override
    public TransferAppliance getNextReceivedTransferAppliance() {
        return xaClient.getNextReceivedTransferAppliance(GetNextReceivedTransferApplianceRequest.builder().build())
                .getTransferAppliance();
    }

    /**
     * Addressed by job label and appliance label; updateTransferApplianceByXALabelAndSerialNo is
     * the alternative when the serial number is known instead of the job label.
     */
    @Override
    public TransferAppliance updateAppliance(
            final String appTenantId, final String applianceLabel, final UpdateTransferApplianceDetails details) {
        return xaClient.updateTransferAppliance(UpdateTransferApplianceRequest.builder()
                        .transferJobLabel(appTenantId)
                        .transferApplianceLabel(applianceLabel)
                        .updateTransferApplianceDetails(details)
                        .build())
                .getTransferAppliance();
    }

    /**
     * The serial number comes first in the parameter list but is set after the label in the
     * builder. Callers must pass it first, since both are plain strings and swapping them still
     * compiles.
     */
    @Override
    public TransferAppliance updateTransferApplianceByXALabelAndSerialNo(
            final String serialNo, final String applianceLabel, final UpdateTransferApplianceDetails details) {
        return xaClient.updateTransferApplianceByXALabelAndSerialNo(UpdateTransferApplianceByXALabelAndSerialNoRequest.builder()
                        .transferApplianceLabel(applianceLabel)
                        .serialNumber(serialNo)
                        .updateTransferApplianceDetails(details)
                        .build())
                .getTransferAppliance();
    }

    /**
     * The response is discarded, so a caller learns of failure only through an exception raised by
     * the client call.
     */
    @Override
    public void updateSerialNo(final String applianceLabel, final String serialNo) {
        xaClient.updateTransferApplianceSerialNo(UpdateTransferApplianceSerialNoRequest.builder()
                .transferApplianceLabel(applianceLabel).transferApplianceSerialNo(serialNo).build());
    }

    /**
     * The request needs a body, so one is built with a fixed field value of "dummy". The generated
     * passphrase is not returned; to read it, call getAppliancePassphrase with the same job label
     * and appliance label.
     */
    @Override
    public void generateAppliancePassphrase(final String appTenantId, final String applianceLabel) {
        xaClient.generateEncryptionPassphraseXA(GenerateEncryptionPassphraseXARequest.builder()
                .transferJobLabel(appTenantId).transferApplianceLabel(applianceLabel)
                .dummyRequestBody(DummyRequestBody.builder().dummyField("dummy").build()).build());
    }

    /**
     * Reads the passphrase produced by generateAppliancePassphrase for the same tenant id and
     * appliance label pair.
     */
    @Override
    public TransferApplianceEncryptionPassphrase getAppliancePassphrase(
            final String appTenantId, final String applianceLabel) {
        return xaClient.getEncryptionPassphrase(GetEncryptionPassphraseRequest.builder()
                        .transferJobLabel(appTenantId).transferApplianceLabel(applianceLabel).build())
                .getTransferApplianceEncryptionPassphrase();
    }

    /**
     * The purchase is returned as created by the service, so any service-assigned order id comes
     * from the result rather than the input details.
     */
    @Override
    public TransferAppliancePurchase addXaPurchase(final CreateTransferAppliancePurchaseDetails details) {
        return xaPurchaseClient.createTransferAppliancePurchase(CreateTransferAppliancePurchaseRequest.builder()
                .createTransferAppliancePurchaseDetails(details).build()).getTransferAppliancePurchase();
    }

    /**
     * Purchases are keyed only by order id, with no tenant or job label.
     */
    @Override
    public TransferAppliancePurchase getXaPurchase(final String orderId) {
        return xaPurchaseClient.getTransferAppliancePurchase(
                GetTransferAppliancePurchaseRequest.builder().orderId(orderId).build()).getTransferAppliancePurchase();
    }

    /**
     * Addressed by order id like getXaPurchase, and returns the updated purchase.
     */
    @Override
    public TransferAppliancePurchase updateXaPurchase(
            final String orderId, final UpdateTransferAppliancePurchaseDetails details) {
        return xaPurchaseClient.updateTransferAppliancePurchase(UpdateTransferAppliancePurchaseRequest.builder()
                .orderId(orderId).updateTransferAppliancePurchaseDetails(details).build()).getTransferAppliancePurchase();
    }

    /**
     * Filters purchases by tenant id and unwraps the list from its nested collection object.
     */
    @Override
    public List<TransferAppliancePurchase> listXaPurchases(final String tenant) {
        return xaPurchaseClient.listTransferAppliancePurchases(ListTransferAppliancePurchasesRequest.builder()
                        .tenantId(tenant).build()).getMultipleTransferAppliancePurchaseObjects()
                .getTransferAppliancePurchaseObjects();
    }

    /**
     * Despite the purchase-style name, this goes to the appliance client and returns appliance
     * records for the tenant, not purchases.
     */
    @Override
    public List<TransferAppliance> listXaUsageForTenant(final String tenant) {
        return xaClient.listTransferApplianceUsage(ListTransferApplianceUsageRequest.builder()
                        .tenantId(tenant).build()).getMultipleTransferApplianceObjects()
                .getTransferApplianceObjects();
    }

    /**
     * An entitlement is looked up by tenant id alone, so each tenant is addressed as having one
     * entitlement record.
     */
    @Override
    public TransferApplianceEntitlement getXaEntitlement(final String tenantId) {
        return xaEntitlementClient.getTransferApplianceEntitlement(GetTransferApplianceEntitlementRequest.builder()
                .tenantId(tenantId).build()).getTransferApplianceEntitlement();
    }

    /**
     * Uses the same tenant-id addressing as getXaEntitlement and returns the entitlement after the
     * update.
     */
    @Override
    public TransferApplianceEntitlement updateXaEntitlement(
            final String tenantId, final UpdateTransferApplianceEntitlementDetails details) {
        return xaEntitlementClient.updateTransferApplianceEntitlement(UpdateTransferApplianceEntitlementRequest.builder()
                .tenantId(tenantId).updateTransferApplianceEntitlementDetails(details).build())
                .getTransferApplianceEntitlement();
    }

    /**
     * The status is passed through as a raw string without conversion to an enum, so its accepted
     * values are whatever the service accepts.
     */
    @Override
    public List<TransferApplianceEntitlement> listEntitlementsByState(final String status) {
        return xaEntitlementClient.listTransferApplianceEntitlements(ListTransferApplianceEntitlementsRequest.builder()
                .status(status).build()).getMultipleTransferApplianceEntitlements()
                .getTransferApplianceEntitlementObjects();
    }

    /**
     * No filter is set, so the service decides which billing status records make up the list.
     */
    @Override
    public List<BillingStatus> listBillingStatus() {
        return xaEntitlementClient.listBillingStatus(ListBillingStatusRequest.builder().build()).getMultipleBillingStatus().getBillingStatus();
    }

    /**
     * Single-tenant counterpart of listBillingStatus, served by the same entitlement client.
     */
    @Override
    public BillingStatus getBillingStatus(String tenantID) {
        return xaEntitlementClient.getBillingStatus(GetBillingStatusRequest.builder().tenantId(tenantID).build()).getBillingStatus();
    }

    /**
     * Fire-and-forget like updateSerialNo: the response is dropped, and failure surfaces only as
     * an exception.
     */
    @Override
    public void deleteXaEntitlement(final String tenantId) {
        xaEntitlementClient.deleteTransferApplianceEntitlement(DeleteTransferApplianceEntitlementRequest.builder()
                .tenantId(tenantId).build());
    }

    /**
     * Only the value string is taken from the response. The property name and tenant id together
     * select the override, and the entitlement client serves the call.
     */
    @Override
    public String getPropertyOverride(final String propertyName, final String tenantId) {
        return xaEntitlementClient.getPropertyOverride(GetPropertyOverrideRequest.builder()
                .property(propertyName).tenantId(tenantId).build()).getValue();
    }

    /**
     * The state is dereferenced with getValue before sending, so a null state throws
     * NullPointerException rather than listing without a filter, unlike listPackages and
     * listAppliances.
     */
    @Override
    public List<ApplianceExportJobSummary> listApplianceExportJobsByState(final ApplianceExportJob.LifecycleState state, final String lifeCycleDetails) {
        return applianceExportJobClient.listApplianceExportJobs(ListApplianceExportJobsRequest.builder()
                .lifecycleState(ListApplianceExportJobsRequest.LifecycleState.create(state.getValue()))
                .build()).getItems();
    }

    /**
     * Sends only the pending identity initialization flag, with no lifecycle filter. It yields the
     * jobs that still need the initializeIdentity sequence below.
     */
    @Override
    public List<ApplianceExportJobSummary> listApplianceExportJobsByIdentityInitializationRequired() {
        return applianceExportJobClient.listApplianceExportJobs(ListApplianceExportJobsRequest.builder()
                .filterByPendingIdentityInitialization(true)
                .build()).getItems();
    }

    /**
     * Export jobs are addressed by their job id alone, with no tenant or label.
     */
    @Override
    public ApplianceExportJob getApplianceExportJob(final String applianceExportJobId) {
        return applianceExportJobClient.getApplianceExportJob(GetApplianceExportJobRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .build()).getApplianceExportJob();
    }

    /**
     * Returns the job as updated by the service.
     */
    @Override
    public ApplianceExportJob updateApplianceExportJob(final String applianceExportJobId, final UpdateApplianceExportJobDetails details) {
        return applianceExportJobClient.updateApplianceExportJob(UpdateApplianceExportJobRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .updateApplianceExportJobDetails(details)
                .build()).getApplianceExportJob();
    }

    /**
     * Unlike the appliance flow, generation here returns the passphrase directly, so
     * getDecryptionPassphrase is needed only for later reads.
     */
    @Override
    public ApplianceExportJobDecryptionPassphrase generateDecryptionPassphrase(final String applianceExportJobId) {
        return applianceExportJobClient.generateDecryptionPassphrase(GenerateDecryptionPassphraseRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .build()).getApplianceExportJobDecryptionPassphrase();
    }

    /**
     * Reads a previously generated decryption passphrase for the job without generating a new one.
     */
    @Override
    public ApplianceExportJobDecryptionPassphrase getDecryptionPassphrase(final String applianceExportJobId) {
        return applianceExportJobClient.getDecryptionPassphrase(GetDecryptionPassphraseRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .build()).getApplianceExportJobDecryptionPassphrase();
    }

    /**
     * First step of the identity sequence. The ExportUserDetails it returns is the input to
     * addBucketAccessPolicies, whose ExportUserPublicKey result is in turn the input to
     * addDownLoadUserPublicKey, so the three calls chain in this order for one job.
     */
    @Override
    public ExportUserDetails initializeIdentity(final String applianceExportJobId, final String cutomerTenancyId) {
        return applianceExportJobClient.initializeIdentity(InitializeIdentityRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .cutomerTenancyId(cutomerTenancyId)
                .build()).getExportUserDetails();
    }

    /**
     * Takes the user details from initializeIdentity and returns the public key object that
     * addDownLoadUserPublicKey expects.
     */
    @Override
    public ExportUserPublicKey addBucketAccessPolicies(final String applianceExportJobId, final ExportUserDetails exportUserDetails) {
        return applianceExportJobClient.addBucketAccessPolicies(AddBucketAccessPoliciesRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .exportUserDetails(exportUserDetails)
                .build()).getExportUserPublicKey();
    }

    /**
     * Sends the key object, typically the one from addBucketAccessPolicies, and returns the key as
     * stored by the service.
     */
    @Override
    public ExportUserPublicKey addDownLoadUserPublicKey(final String applianceExportJobId, final ExportUserPublicKey exportUserPublicKey) {
        return applianceExportJobClient.addDownLoadUserPublicKey(AddDownLoadUserPublicKeyRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .exportUserPublicKey(exportUserPublicKey)
                .build()).getExportUserPublicKey();
    }

    /**
     * Counterpart to the identity sequence; it takes only the job id and reports the outcome in a
     * CleanUpIdentityResult.
     */
    @Override
    public CleanUpIdentityResult cleanUpIdentity(final String applianceExportJobId) {
        return applianceExportJobClient.cleanUpIdentity(CleanUpIdentityRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .build()).getCleanUpIdentityResult();
    }

    /**
     * Returns the secret as the service created it.
     */
    @Override
    public Secret createSecret(final SecretDetails secretDetails) {
        return secretClient.createSecret(CreateSecretRequest.builder()
                .createSecretDetails(secretDetails)
                .build()).getSecret();
    }

    /**
     * The state string is mapped case-insensitively to the request enum. A string equal to
     * Active's value in any case, for example its lower-case form, becomes Active, any other
     * non-null string becomes Inactive, and null sends no state filter. Compartment and prefix are
     * passed through as given.
     */
    @Override
    public Secrets listSecrets(final String compartmentId, final String prefix, final String lifeCycleState) {
        return secretClient.listSecrets(ListSecretsRequest.builder()
                .compartmentId(compartmentId)
                .prefix(prefix)
                .lifecycleState(lifeCycleState != null ? (lifeCycleState.equalsIgnoreCase(ListSecretsRequest.LifecycleState.Active.getValue()) ? ListSecretsRequest.LifecycleState.Active : ListSecretsRequest.LifecycleState.Inactive) : null)
                .build()).getSecrets();
    }

    /**
     * The boolean is forwarded as the previousVersion flag, letting the caller pick between
     * versions of the same secret id.
     */
    @Override
    public Secret retrieveSecret(final String secretId, final boolean previousVersion) {
        return secretClient.retrieveSecret(RetrieveSecretRequest.builder()
                .id(secretId)
                .previousVersion(previousVersion)
                .build()).getSecret();
    }

    /**
     * The secret is addressed by id, and the put details are sent as the update body.
     */
    @Override
    public Secret updateSecret(final String id, final SecretPutDetails secretPutDetails) {
        return secretClient.updateSecret(UpdateSecretRequest.builder()
                .id(id)
                .updateSecretPutDetails(secretPutDetails)
                .build()).getSecret();
    }

    /**
     * Export progress is keyed by export job id and served by the export job client.
     */
    @Override
    public TransferProgressMetrics getExportTransferProgressMetrics(final String applianceExportJobId) {
        return applianceExportJobClient.getExportTransferProgressMetrics(GetExportTransferProgressMetricsRequest.builder()
                .applianceExportJobId(applianceExportJobId)
                .build()).getTransferProgressMetrics();
    }

    /**
     * Package progress is keyed by package label and comes through the package client; all three
     * progress methods return the same TransferProgressMetrics type.
     */
    @Override
    public TransferProgressMetrics getPackageTransferProgressMetrics(final String transferPackageLabel) {
        return packageClient.getPackageTransferProgressMetrics(GetPackageTransferProgressMetricsRequest.builder()
                .transferPackageLabel(transferPackageLabel)
                .build()).getTransferProgressMetrics();
    }

    /**
     * Appliance progress is keyed by appliance label through the appliance client.
     */
    @Override
    public TransferProgressMetrics getApplianceTransferProgressMetrics(final String transferApplianceLabel) {
        return xaClient.getApplianceTransferProgressMetrics(GetApplianceTransferProgressMetricsRequest.builder()
                .transferApplianceLabel(transferApplianceLabel)
                .build()).getTransferProgressMetrics();
    }

    /**
     * Clients are closed one after another. If one close throws, the exception propagates and the
     * clients after it in this sequence are not closed.
     */
    @Override
    public void close() throws Exception {
        // Each close is guarded by a null check, so an instance built with a null client can still
        // be closed without a NullPointerException.
        if (packageClient != null) {
            packageClient.close();
        }
        if (deviceClient != null) {
            deviceClient.close();
        }
        if (xaClient != null) {
            xaClient.close();
        }
        if (xaPurchaseClient != null) {
            xaPurchaseClient.close();
        }
    }
}
