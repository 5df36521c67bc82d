package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.requests.ListEncryptionPassphrasesRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferPackagesRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.responses.GetPackageTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferPackageResponse;
import com.oracle.pic.rhino.client.acp.responses.ListEncryptionPassphrasesResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferPackagesResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferPackageResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferPackageResponse;

/**
 * Synchronous operations on transfer packages. Being AutoCloseable, an instance can be held in
 * try-with-resources so its connection is released.
 */
public interface TransferPackage extends AutoCloseable {
  /**
   * Points later calls at the given endpoint.
   */
  void setEndpoint(String endpoint);

  /**
   * Selects the endpoint from the given region for this service.
   */
  void setRegion(Region region);

  /**
   * Selects the endpoint from a region id given as a string.
   */
  void setRegion(String regionId);

  /**
   * Gets the transfer progress metrics of a package.
   *
   * @return the response
   */
  GetPackageTransferProgressMetricsResponse getPackageTransferProgressMetrics(GetPackageTransferProgressMetricsRequest request);

  /**
   * Gets details for a package.
   *
   * @return the response
   */
  GetTransferPackageResponse getTransferPackage(GetTransferPackageRequest request);

  /**
   * Returns a list of encryption passphrases.
   *
   * @return the response
   */
  ListEncryptionPassphrasesResponse listEncryptionPassphrases(ListEncryptionPassphrasesRequest request);

  /**
   * Returns a list of packages.
   *
   * @return the response
   */
  ListTransferPackagesResponse listTransferPackages(ListTransferPackagesRequest request);

  /**
   * Returns information about a package.
   *
   * @return the response
   */
  ShowTransferPackageResponse showTransferPackage(ShowTransferPackageRequest request);

  /**
   * Updates a package.
   *
   * @return the response
   */
  UpdateTransferPackageResponse updateTransferPackage(UpdateTransferPackageRequest request);
}
