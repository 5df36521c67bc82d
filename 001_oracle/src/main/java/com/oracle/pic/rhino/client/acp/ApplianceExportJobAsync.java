/*
 * Declares the non-blocking counterpart of the appliance export job client, with the same endpoint
 * and region setters and the same ten operations. Each operation takes its request plus an
 * AsyncHandler and returns a Future for the response. A caller can either block on Future.get() or
 * react in the handler, whose two type parameters tie it to the exact request and response pair of
 * its call. Extending AutoCloseable lets the client be closed in try-with-resources.
 */
package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.acp.requests.AddBucketAccessPoliciesRequest;
import com.oracle.pic.rhino.client.acp.requests.AddDownLoadUserPublicKeyRequest;
import com.oracle.pic.rhino.client.acp.requests.CleanUpIdentityRequest;
import com.oracle.pic.rhino.client.acp.requests.GenerateDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.requests.GetDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetExportTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.InitializeIdentityRequest;
import com.oracle.pic.rhino.client.acp.requests.ListApplianceExportJobsRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.responses.AddBucketAccessPoliciesResponse;
import com.oracle.pic.rhino.client.acp.responses.AddDownLoadUserPublicKeyResponse;
import com.oracle.pic.rhino.client.acp.responses.CleanUpIdentityResponse;
import com.oracle.pic.rhino.client.acp.responses.GenerateDecryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetApplianceExportJobResponse;
import com.oracle.pic.rhino.client.acp.responses.GetDecryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetExportTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.InitializeIdentityResponse;
import com.oracle.pic.rhino.client.acp.responses.ListApplianceExportJobsResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateApplianceExportJobResponse;

import java.util.concurrent.Future;

public interface ApplianceExportJobAsync extends AutoCloseable {

    /**
     * These setters mirror the blocking interface, so code that configures one client type can
     * configure the other the same way.
     */
    void setEndpoint(String endpoint);

    void setRegion(Region region);

    void setRegion(String region);

    /**
     * The AsyncHandler's onSuccess receives the request together with its response, and onError
     * receives the request together with the failure. The returned Future's get() blocks until a
     * result exists and wraps a failure in ExecutionException. The interface does not say whether
     * a null handler is accepted.
     */
    Future<AddBucketAccessPoliciesResponse> addBucketAccessPolicies(
        AddBucketAccessPoliciesRequest request,
        AsyncHandler<AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse> handler);

    Future<AddDownLoadUserPublicKeyResponse> addDownLoadUserPublicKey(
        AddDownLoadUserPublicKeyRequest request,
        AsyncHandler<AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse> handler);

    Future<CleanUpIdentityResponse> cleanUpIdentity(
        CleanUpIdentityRequest request,
        AsyncHandler<CleanUpIdentityRequest, CleanUpIdentityResponse> handler);

    Future<GenerateDecryptionPassphraseResponse> generateDecryptionPassphrase(
        GenerateDecryptionPassphraseRequest request,
        AsyncHandler<GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse> handler);

    Future<GetApplianceExportJobResponse> getApplianceExportJob(
        GetApplianceExportJobRequest request,
        AsyncHandler<GetApplianceExportJobRequest, GetApplianceExportJobResponse> handler);

    Future<GetDecryptionPassphraseResponse> getDecryptionPassphrase(
        GetDecryptionPassphraseRequest request,
        AsyncHandler<GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse> handler);

    /**
     * A caller that asks for progress repeatedly can consume each result in the handler rather
     * than holding a thread in Future.get().
     */
    Future<GetExportTransferProgressMetricsResponse> getExportTransferProgressMetrics(
        GetExportTransferProgressMetricsRequest request,
        AsyncHandler<GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse> handler);

    Future<InitializeIdentityResponse> initializeIdentity(
        InitializeIdentityRequest request,
        AsyncHandler<InitializeIdentityRequest, InitializeIdentityResponse> handler);

    Future<ListApplianceExportJobsResponse> listApplianceExportJobs(
        ListApplianceExportJobsRequest request,
        AsyncHandler<ListApplianceExportJobsRequest, ListApplianceExportJobsResponse> handler);

    /**
     * Returning from this call does not mean the update has happened. Only completion of the
     * Future or a handler callback signals the outcome.
     */
    Future<UpdateApplianceExportJobResponse> updateApplianceExportJob(
        UpdateApplianceExportJobRequest request,
        AsyncHandler<UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse> handler);
}
