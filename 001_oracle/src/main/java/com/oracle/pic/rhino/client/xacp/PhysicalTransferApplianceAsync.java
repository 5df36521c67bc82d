package com.oracle.pic.rhino.client.xacp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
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

import java.util.concurrent.Future;

/**
 * Asynchronous client for configuring a physical transfer appliance.
 */
public interface PhysicalTransferApplianceAsync extends AutoCloseable {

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
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<ApplianceEnableNFSPutResponse> applianceEnableNFSPut(
        ApplianceEnableNFSPutRequest request,
        AsyncHandler<ApplianceEnableNFSPutRequest, ApplianceEnableNFSPutResponse> handler);

    /**
     * Allow appliance to accept Object Service protocol commands.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<ApplianceEnableObjectServicePutResponse> applianceEnableObjectServicePut(
        ApplianceEnableObjectServicePutRequest request,
        AsyncHandler<ApplianceEnableObjectServicePutRequest, ApplianceEnableObjectServicePutResponse> handler);

    /**
     * Delete an Object Storage fingerprint of the appliance.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<ApplianceObjectStorageAuthInfoFingerprintDeleteResponse> applianceObjectStorageAuthInfoFingerprintDelete(
        ApplianceObjectStorageAuthInfoFingerprintDeleteRequest request,
        AsyncHandler<ApplianceObjectStorageAuthInfoFingerprintDeleteRequest, ApplianceObjectStorageAuthInfoFingerprintDeleteResponse> handler);

    /**
     * Get the Object Storage fingerprint of the appliance.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<ApplianceObjectStorageAuthInfoFingerprintGetResponse> applianceObjectStorageAuthInfoFingerprintGet(
        ApplianceObjectStorageAuthInfoFingerprintGetRequest request,
        AsyncHandler<ApplianceObjectStorageAuthInfoFingerprintGetRequest, ApplianceObjectStorageAuthInfoFingerprintGetResponse> handler);

    /**
     * Retrieve the auth info to be used to connect to Object Storage.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<ApplianceObjectStorageAuthInfoGetResponse> applianceObjectStorageAuthInfoGet(
        ApplianceObjectStorageAuthInfoGetRequest request,
        AsyncHandler<ApplianceObjectStorageAuthInfoGetRequest, ApplianceObjectStorageAuthInfoGetResponse> handler);

    /**
     * Set authorization information for Object Storage.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<ApplianceObjectStorageAuthInfoPutResponse> applianceObjectStorageAuthInfoPut(
        ApplianceObjectStorageAuthInfoPutRequest request,
        AsyncHandler<ApplianceObjectStorageAuthInfoPutRequest, ApplianceObjectStorageAuthInfoPutResponse> handler);

    /**
     * Configure encryption settings.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<ConfigureEncryptionResponse> configureEncryption(
        ConfigureEncryptionRequest request,
        AsyncHandler<ConfigureEncryptionRequest, ConfigureEncryptionResponse> handler);

    /**
     * Finalize the appliance.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<FinalizeApplianceResponse> finalizeAppliance(
        FinalizeApplianceRequest request,
        AsyncHandler<FinalizeApplianceRequest, FinalizeApplianceResponse> handler);

    /**
     * Finalize the appliance through a terminal.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<FinalizeApplianceTerminalResponse> finalizeApplianceTerminal(
        FinalizeApplianceTerminalRequest request,
        AsyncHandler<FinalizeApplianceTerminalRequest, FinalizeApplianceTerminalResponse> handler);

    /**
     * Gets information about an appliance.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<GetPhysicalTransferApplianceResponse> getPhysicalTransferAppliance(
        GetPhysicalTransferApplianceRequest request,
        AsyncHandler<GetPhysicalTransferApplianceRequest, GetPhysicalTransferApplianceResponse> handler);

    /**
     * Report the current mode of the appliance.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<ReportModeResponse> reportMode(
        ReportModeRequest request,
        AsyncHandler<ReportModeRequest, ReportModeResponse> handler);

    /**
     * Set configuration values for uploading to Object Storage
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<SetObjectStorageUploadConfigResponse> setObjectStorageUploadConfig(
        SetObjectStorageUploadConfigRequest request,
        AsyncHandler<SetObjectStorageUploadConfigRequest, SetObjectStorageUploadConfigResponse> handler);

    /**
     * Unlock the appliance.
     *
     * @param request  The request object containing the details to send
     * @param handler  The request handler to invoke upon completion
     * @return A Future that can be used to get the response
     */
    Future<UnlockApplianceResponse> unlockAppliance(
        UnlockApplianceRequest request,
        AsyncHandler<UnlockApplianceRequest, UnlockApplianceResponse> handler);

}
