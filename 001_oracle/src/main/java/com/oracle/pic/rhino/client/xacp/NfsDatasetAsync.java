/*
 * Declares the non-blocking form of the NFS dataset operations. Each method takes the same request
 * type as its blocking counterpart in NfsDataset, plus an SDK AsyncHandler, and returns a Future
 * for the matching response type. Callers can wait on the Future, react through the handler's
 * success and error callbacks, or do both. Extending AutoCloseable lets the client be used in
 * try-with-resources.
 */
package com.oracle.pic.rhino.client.xacp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.xacp.requests.ActivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.CreateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.DeactivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.DeleteNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealManifestRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealStatusRequest;
import com.oracle.pic.rhino.client.xacp.requests.InitiateSealOnNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ListNfsDatasetsRequest;
import com.oracle.pic.rhino.client.xacp.requests.ReopenNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.UpdateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.ActivateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.CreateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.DeactivateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.DeleteNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetSealManifestResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetSealStatusResponse;
import com.oracle.pic.rhino.client.xacp.responses.InitiateSealOnNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.ListNfsDatasetsResponse;
import com.oracle.pic.rhino.client.xacp.responses.ReopenNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.UpdateNfsDatasetResponse;

import java.util.concurrent.Future;

/**
 * Implementations are AutoCloseable, so a caller that creates one owns it and should close it
 * after its last request.
 */
public interface NfsDatasetAsync extends AutoCloseable {

    /**
     * There are two ways to pick the target: an explicit endpoint string, or a region through
     * either setRegion overload below.
     */
    void setEndpoint(String endpoint);

    void setRegion(Region region);

    /**
     * This overload takes a region identifier string, where the one above takes the SDK's Region
     * value.
     */
    void setRegion(String regionId);

    /**
     * The handler's type pairs this request with its response, so each callback receives the
     * original request together with the result or the failure.
     */
    Future<ActivateNfsDatasetResponse> activateNfsDataset(ActivateNfsDatasetRequest request, AsyncHandler<ActivateNfsDatasetRequest, ActivateNfsDatasetResponse> asyncHandler);

    Future<CreateNfsDatasetResponse> createNfsDataset(CreateNfsDatasetRequest request, AsyncHandler<CreateNfsDatasetRequest, CreateNfsDatasetResponse> asyncHandler);

    Future<DeactivateNfsDatasetResponse> deactivateNfsDataset(DeactivateNfsDatasetRequest request, AsyncHandler<DeactivateNfsDatasetRequest, DeactivateNfsDatasetResponse> asyncHandler);

    Future<DeleteNfsDatasetResponse> deleteNfsDataset(DeleteNfsDatasetRequest request, AsyncHandler<DeleteNfsDatasetRequest, DeleteNfsDatasetResponse> asyncHandler);

    Future<GetNfsDatasetResponse> getNfsDataset(GetNfsDatasetRequest request, AsyncHandler<GetNfsDatasetRequest, GetNfsDatasetResponse> asyncHandler);

    /**
     * Reading the seal manifest and reading the seal status are separate calls, and both are
     * separate from initiateSealOnNfsDataset below.
     */
    Future<GetNfsDatasetSealManifestResponse> getNfsDatasetSealManifest(
            GetNfsDatasetSealManifestRequest request,
            AsyncHandler<GetNfsDatasetSealManifestRequest, GetNfsDatasetSealManifestResponse> asyncHandler);

    Future<GetNfsDatasetSealStatusResponse> getNfsDatasetSealStatus(
            GetNfsDatasetSealStatusRequest request,
            AsyncHandler<GetNfsDatasetSealStatusRequest, GetNfsDatasetSealStatusResponse> asyncHandler);

    /**
     * The seal's state after this call is read through getNfsDatasetSealStatus above, not through
     * this method's response.
     */
    Future<InitiateSealOnNfsDatasetResponse> initiateSealOnNfsDataset(
            InitiateSealOnNfsDatasetRequest request,
            AsyncHandler<InitiateSealOnNfsDatasetRequest, InitiateSealOnNfsDatasetResponse> asyncHandler);

    /**
     * ListNfsDatasetsRequest carries the listing criteria, and the Future completes with a
     * ListNfsDatasetsResponse.
     */
    Future<ListNfsDatasetsResponse> listNfsDatasets(ListNfsDatasetsRequest request, AsyncHandler<ListNfsDatasetsRequest, ListNfsDatasetsResponse> asyncHandler);

    Future<ReopenNfsDatasetResponse> reopenNfsDataset(ReopenNfsDatasetRequest request, AsyncHandler<ReopenNfsDatasetRequest, ReopenNfsDatasetResponse> asyncHandler);

    /**
     * This follows the same request, handler and Future pattern as the other operations.
     */
    Future<UpdateNfsDatasetResponse> updateNfsDataset(UpdateNfsDatasetRequest request, AsyncHandler<UpdateNfsDatasetRequest, UpdateNfsDatasetResponse> asyncHandler);
}
