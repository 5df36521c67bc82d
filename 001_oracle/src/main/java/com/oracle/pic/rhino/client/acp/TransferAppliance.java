/*
 * Declares the synchronous operations on transfer appliances. After pointing at an endpoint or a
 * region, a caller can generate or get an encryption passphrase, read transfer progress metrics
 * and get the next received appliance. It can also list appliances and their usage, show one
 * appliance, and update one in three ways: in general, by XA label and serial number, or by serial
 * number only. Each operation takes one request object and returns one response object. Because it
 * extends AutoCloseable, an instance can be used in try-with-resources.
 */
package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.acp.requests.GenerateEncryptionPassphraseXARequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetEncryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetNextReceivedTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceUsageRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceByXALabelAndSerialNoRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceSerialNoRequest;
import com.oracle.pic.rhino.client.acp.responses.GenerateEncryptionPassphraseXAResponse;
import com.oracle.pic.rhino.client.acp.responses.GetApplianceTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.GetEncryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetNextReceivedTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceUsageResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancesResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceByXALabelAndSerialNoResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceSerialNoResponse;

/**
 * Transfer appliances as the admin (ACP) service manages them.
 */
public interface TransferAppliance extends AutoCloseable {

    /**
     * Sets the base URL directly, with no region lookup.
     */
    void setEndpoint(String endpoint);

    /**
     * In SecretClient, the same setter throws IllegalArgumentException when the region has no
     * known endpoint for the service.
     */
    void setRegion(Region region);

    /**
     * In SecretClient, the same setter lowercases the id and falls back to the default endpoint
     * pattern when the id cannot be resolved.
     */
    void setRegion(String regionId);

    /**
     * The XA and non-XA passphrase calls below use separate request and response types and cannot
     * be swapped for one another.
     */
    GenerateEncryptionPassphraseXAResponse generateEncryptionPassphraseXA(GenerateEncryptionPassphraseXARequest request);

    GetApplianceTransferProgressMetricsResponse getApplianceTransferProgressMetrics(GetApplianceTransferProgressMetricsRequest request);

    GetEncryptionPassphraseResponse getEncryptionPassphrase(GetEncryptionPassphraseRequest request);

    GetNextReceivedTransferApplianceResponse getNextReceivedTransferAppliance(GetNextReceivedTransferApplianceRequest request);

    ListTransferApplianceUsageResponse listTransferApplianceUsage(ListTransferApplianceUsageRequest request);

    ListTransferAppliancesResponse listTransferAppliances(ListTransferAppliancesRequest request);

    ShowTransferApplianceResponse showTransferAppliance(ShowTransferApplianceRequest request);

    /**
     * The general update; the two variants below each take their own request type.
     */
    UpdateTransferApplianceResponse updateTransferAppliance(UpdateTransferApplianceRequest request);

    UpdateTransferApplianceByXALabelAndSerialNoResponse updateTransferApplianceByXALabelAndSerialNo(UpdateTransferApplianceByXALabelAndSerialNoRequest request);

    /**
     * Uses its own request and response types, separate from the XA label and serial number
     * variant above.
     */
    UpdateTransferApplianceSerialNoResponse updateTransferApplianceSerialNo(UpdateTransferApplianceSerialNoRequest request);
}
