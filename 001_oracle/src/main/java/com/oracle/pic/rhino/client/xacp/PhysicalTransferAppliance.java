package com.oracle.pic.rhino.client.xacp;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceEnableNFSPutRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceEnableObjectServicePutRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoFingerprintDeleteRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoFingerprintGetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoGetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoPutRequest;
import com.oracle.pic.rhino.client.xacp.requests.ConfigureEncryptionRequest;
import com.oracle.pic.rhino.client.xacp.requests.FinalizeApplianceRequest;
import com.oracle.pic.rhino.client.xacp.requests.FinalizeApplianceTerminalRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetPhysicalTransferApplianceRequest;
import com.oracle.pic.rhino.client.xacp.requests.ReportModeRequest;
import com.oracle.pic.rhino.client.xacp.requests.SetObjectStorageUploadConfigRequest;
import com.oracle.pic.rhino.client.xacp.requests.UnlockApplianceRequest;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceEnableNFSPutResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceEnableObjectServicePutResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoFingerprintDeleteResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoFingerprintGetResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoGetResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoPutResponse;
import com.oracle.pic.rhino.client.xacp.responses.ConfigureEncryptionResponse;
import com.oracle.pic.rhino.client.xacp.responses.FinalizeApplianceResponse;
import com.oracle.pic.rhino.client.xacp.responses.FinalizeApplianceTerminalResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetPhysicalTransferApplianceResponse;
import com.oracle.pic.rhino.client.xacp.responses.ReportModeResponse;
import com.oracle.pic.rhino.client.xacp.responses.SetObjectStorageUploadConfigResponse;
import com.oracle.pic.rhino.client.xacp.responses.UnlockApplianceResponse;

/**
 * Client for configuring a physical transfer appliance.
 */
public interface PhysicalTransferAppliance extends AutoCloseable {

    /**
     * Set the region of a regional service's endpoint.
     *
     * @param regionId The public region ID.
     */
    public void setRegion(String regionId);

    /**
     * Set the region of a regional service's endpoint.
     *
     * @param region The region
     */
    public void setRegion(Region region);

    /**
     * Set the endpoint of the service client directly.
     *
     * @param endpoint The endpoint
     */
    public void setEndpoint(String endpoint);

    /**
     * Allow appliance to accept NFS protocol commands.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ApplianceEnableNFSPutResponse applianceEnableNFSPut(ApplianceEnableNFSPutRequest request);

    /**
     * Allow appliance to accept Object Service protocol commands.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ApplianceEnableObjectServicePutResponse applianceEnableObjectServicePut(ApplianceEnableObjectServicePutRequest request);

    /**
     * Delete an Object Storage fingerprint of the appliance.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ApplianceObjectStorageAuthInfoFingerprintDeleteResponse applianceObjectStorageAuthInfoFingerprintDelete(ApplianceObjectStorageAuthInfoFingerprintDeleteRequest request);

    /**
     * Get the Object Storage fingerprint of the appliance.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ApplianceObjectStorageAuthInfoFingerprintGetResponse applianceObjectStorageAuthInfoFingerprintGet(ApplianceObjectStorageAuthInfoFingerprintGetRequest request);

    /**
     * Retrieve the auth info to be used to connect to Object Storage.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ApplianceObjectStorageAuthInfoGetResponse applianceObjectStorageAuthInfoGet(ApplianceObjectStorageAuthInfoGetRequest request);

    /**
     * Set authorization information for Object Storage.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ApplianceObjectStorageAuthInfoPutResponse applianceObjectStorageAuthInfoPut(ApplianceObjectStorageAuthInfoPutRequest request);

    /**
     * Configure encryption settings.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ConfigureEncryptionResponse configureEncryption(ConfigureEncryptionRequest request);

    /**
     * Finalize the appliance.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    FinalizeApplianceResponse finalizeAppliance(FinalizeApplianceRequest request);

    /**
     * Finalize the appliance through a terminal.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    FinalizeApplianceTerminalResponse finalizeApplianceTerminal(FinalizeApplianceTerminalRequest request);

    /**
     * Gets information about an appliance.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    GetPhysicalTransferApplianceResponse getPhysicalTransferAppliance(GetPhysicalTransferApplianceRequest request);

    /**
     * Report the current mode of the appliance.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ReportModeResponse reportMode(ReportModeRequest request);

    /**
     * Set configuration values for uploading to Object Storage
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    SetObjectStorageUploadConfigResponse setObjectStorageUploadConfig(SetObjectStorageUploadConfigRequest request);

    /**
     * Unlock the appliance.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    UnlockApplianceResponse unlockAppliance(UnlockApplianceRequest request);

}
