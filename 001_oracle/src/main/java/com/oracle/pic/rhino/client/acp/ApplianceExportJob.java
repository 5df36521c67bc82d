/*
 * Declares the blocking client contract for appliance export job operations. Callers set a target
 * with the endpoint or region setters, then issue calls in which each of the ten operations takes
 * one request object and returns its matching response type. Extending AutoCloseable lets a client
 * be used in try-with-resources, so close() releases whatever the implementation holds.
 */
package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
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

public interface ApplianceExportJob extends AutoCloseable {

    void setEndpoint(String endpoint);

    /**
     * The Region and String overloads let callers pass either the SDK's Region value or a textual
     * region name. Which names an implementation accepts is not fixed by this interface.
     */
    void setRegion(Region region);

    void setRegion(String region);

    /**
     * Like every operation here, this one takes exactly one request object and returns one
     * response object. Adding an input therefore means changing the request class, not this
     * signature.
     */
    AddBucketAccessPoliciesResponse addBucketAccessPolicies(AddBucketAccessPoliciesRequest request);

    AddDownLoadUserPublicKeyResponse addDownLoadUserPublicKey(AddDownLoadUserPublicKeyRequest request);

    CleanUpIdentityResponse cleanUpIdentity(CleanUpIdentityRequest request);

    GenerateDecryptionPassphraseResponse generateDecryptionPassphrase(GenerateDecryptionPassphraseRequest request);

    GetApplianceExportJobResponse getApplianceExportJob(GetApplianceExportJobRequest request);

    GetDecryptionPassphraseResponse getDecryptionPassphrase(GetDecryptionPassphraseRequest request);

    GetExportTransferProgressMetricsResponse getExportTransferProgressMetrics(GetExportTransferProgressMetricsRequest request);

    InitializeIdentityResponse initializeIdentity(InitializeIdentityRequest request);

    /**
     * Listing uses the same single-request shape, so any filtering or paging options have to be
     * carried on the request and response classes.
     */
    ListApplianceExportJobsResponse listApplianceExportJobs(ListApplianceExportJobsRequest request);

    UpdateApplianceExportJobResponse updateApplianceExportJob(UpdateApplianceExportJobRequest request);
}
