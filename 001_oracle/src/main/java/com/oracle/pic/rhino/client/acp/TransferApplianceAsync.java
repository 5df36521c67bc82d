/*
 * Declares the asynchronous form of TransferAppliance, with the same three endpoint and region
 * setters and the same ten operations over the same request and response types. Each operation
 * returns a java.util.concurrent.Future for its response. Each also takes an AsyncHandler typed on
 * that same request and response pair. A caller can get the result by blocking on the Future or
 * through the handler. Because it extends AutoCloseable, an instance can be used in
 * try-with-resources.
 */
package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.acp.requests.GenerateEncryptionPassphraseXARequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetEncryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetNextReceivedTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceUsageRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceByXALabelAndSerialNoRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceSerialNoRequest;
import com.oracle.pic.rhino.client.acp.responses.GenerateEncryptionPassphraseXAResponse;
import com.oracle.pic.rhino.client.acp.responses.GetApplianceTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.GetEncryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetNextReceivedTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceUsageResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancesResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceByXALabelAndSerialNoResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceSerialNoResponse;

import java.util.concurrent.Future;

/**
 * Transfer appliances as the admin (ACP) service manages them, called asynchronously: each call returns at once with a Future and may report to a handler.
 */
public interface TransferApplianceAsync extends AutoCloseable {

    /**
     * These setters return void rather than a Future, so unlike the operations they are not
     * asynchronous by signature.
     */
    void setEndpoint(String endpoint);

    /**
     * Same region setter as the synchronous interface, taking a Region value.
     */
    void setRegion(Region region);

    /**
     * Same string form as TransferAppliance, taking a region id.
     */
    void setRegion(String regionId);

    /**
     * By the Future contract, get() blocks until a result exists and, if the operation failed,
     * throws ExecutionException wrapping the cause.
     */
    Future<GenerateEncryptionPassphraseXAResponse> generateEncryptionPassphraseXA(GenerateEncryptionPassphraseXARequest request, AsyncHandler<GenerateEncryptionPassphraseXARequest, GenerateEncryptionPassphraseXAResponse> handler);

    Future<GetApplianceTransferProgressMetricsResponse> getApplianceTransferProgressMetrics(GetApplianceTransferProgressMetricsRequest request, AsyncHandler<GetApplianceTransferProgressMetricsRequest, GetApplianceTransferProgressMetricsResponse> handler);

    /**
     * The handler's type parameters must match this request and response pair exactly; a handler
     * for another operation will not compile here.
     */
    Future<GetEncryptionPassphraseResponse> getEncryptionPassphrase(GetEncryptionPassphraseRequest request, AsyncHandler<GetEncryptionPassphraseRequest, GetEncryptionPassphraseResponse> handler);

    Future<GetNextReceivedTransferApplianceResponse> getNextReceivedTransferAppliance(GetNextReceivedTransferApplianceRequest request, AsyncHandler<GetNextReceivedTransferApplianceRequest, GetNextReceivedTransferApplianceResponse> handler);

    Future<ListTransferApplianceUsageResponse> listTransferApplianceUsage(ListTransferApplianceUsageRequest request, AsyncHandler<ListTransferApplianceUsageRequest, ListTransferApplianceUsageResponse> handler);

    /**
     * The list and show calls use the same Future-plus-handler shape as the mutating ones.
     */
    Future<ListTransferAppliancesResponse> listTransferAppliances(ListTransferAppliancesRequest request, AsyncHandler<ListTransferAppliancesRequest, ListTransferAppliancesResponse> handler);

    Future<ShowTransferApplianceResponse> showTransferAppliance(ShowTransferApplianceRequest request, AsyncHandler<ShowTransferApplianceRequest, ShowTransferApplianceResponse> handler);

    Future<UpdateTransferApplianceResponse> updateTransferAppliance(UpdateTransferApplianceRequest request, AsyncHandler<UpdateTransferApplianceRequest, UpdateTransferApplianceResponse> handler);

    Future<UpdateTransferApplianceByXALabelAndSerialNoResponse> updateTransferApplianceByXALabelAndSerialNo(UpdateTransferApplianceByXALabelAndSerialNoRequest request, AsyncHandler<UpdateTransferApplianceByXALabelAndSerialNoRequest, UpdateTransferApplianceByXALabelAndSerialNoResponse> handler);

    /**
     * The three update variants each have their own request, response and handler types, as in the
     * synchronous interface.
     */
    Future<UpdateTransferApplianceSerialNoResponse> updateTransferApplianceSerialNo(UpdateTransferApplianceSerialNoRequest request, AsyncHandler<UpdateTransferApplianceSerialNoRequest, UpdateTransferApplianceSerialNoResponse> handler);
}
