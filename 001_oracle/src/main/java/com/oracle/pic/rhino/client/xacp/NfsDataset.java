package com.oracle.pic.rhino.client.xacp;

import com.oracle.bmc.Region;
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

/**
 * Synchronous client for NFS dataset operations. Each call takes one request object and returns
 * the matching response type. Because it extends AutoCloseable, whoever creates an instance owns
 * it and should close it, for example in try-with-resources. The declared close may throw a
 * checked Exception, as AutoCloseable allows. The operations here match NfsDatasetAsync one for
 * one, so adding, removing or renaming one here needs the same change there.
 */
public interface NfsDataset extends AutoCloseable {

    /**
     * Sets where calls are sent. Unlike the per-call request objects, this is state held by the
     * client instance itself.
     */
    void setEndpoint(String endpoint);

    /**
     * Selects the region through the SDK's Region type. The String overload below covers callers
     * that hold only the region identifier.
     */
    void setRegion(Region region);

    /**
     * Same as the Region overload, but takes the identifier as a plain string.
     */
    void setRegion(String regionId);

    /**
     * Activates an NfsDataset.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ActivateNfsDatasetResponse activateNfsDataset(ActivateNfsDatasetRequest request);

    /**
     * Create a new NfsDataset.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    CreateNfsDatasetResponse createNfsDataset(CreateNfsDatasetRequest request);

    /**
     * Deactivates an NfsDataset.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    DeactivateNfsDatasetResponse deactivateNfsDataset(DeactivateNfsDatasetRequest request);

    /**
     * Delete an NfsDataset.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    DeleteNfsDatasetResponse deleteNfsDataset(DeleteNfsDatasetRequest request);

    /**
     * Retrieves a single NFS dataset.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    GetNfsDatasetResponse getNfsDataset(GetNfsDatasetRequest request);

    /**
     * Gets an NFS dataset's seal manifest.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    GetNfsDatasetSealManifestResponse getNfsDatasetSealManifest(GetNfsDatasetSealManifestRequest request);

    /**
     * Gets an NFS dataset's seal status.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    GetNfsDatasetSealStatusResponse getNfsDatasetSealStatus(GetNfsDatasetSealStatusRequest request);

    /**
     * Initiates a seal on an NFS dataset.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    InitiateSealOnNfsDatasetResponse initiateSealOnNfsDataset(InitiateSealOnNfsDatasetRequest request);

    /**
     * Lists NFS datasets.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ListNfsDatasetsResponse listNfsDatasets(ListNfsDatasetsRequest request);

    /**
     * Reopens an NFS dataset.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    ReopenNfsDatasetResponse reopenNfsDataset(ReopenNfsDatasetRequest request);

    /**
     * Update an NFS dataset.
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    UpdateNfsDatasetResponse updateNfsDataset(UpdateNfsDatasetRequest request);
}
