/*
 * Declares the asynchronous form of the six package operations in TransferPackage. Each method
 * takes the same request type as the blocking interface, plus an AsyncHandler typed on that
 * request and its response. It returns a Future of the response type that the blocking method
 * returns directly. The endpoint and region setters and AutoCloseable match the blocking
 * interface, so an instance can be pointed at a target before calls and used in
 * try-with-resources.
 */
package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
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

import java.util.concurrent.Future;

/**
 * AutoCloseable lets close() release the implementation's resources once no more calls will be
 * made, and close() may throw a checked Exception.
 */
public interface TransferPackageAsync extends AutoCloseable {
  /**
   * Sets the target directly by URL, without a region lookup.
   */
  void setEndpoint(String endpoint);

  /**
   * Picks the target from a Region value instead of a raw endpoint.
   */
  void setRegion(Region region);

  /**
   * The string form takes a region id, for callers without a Region constant; how unknown ids are
   * handled is up to the implementation.
   */
  void setRegion(String regionId);

  /**
   * Gets the transfer progress metrics of a package.
   *
   * @return the response
   */
  Future<GetPackageTransferProgressMetricsResponse> getPackageTransferProgressMetrics(
    GetPackageTransferProgressMetricsRequest request,
    AsyncHandler<GetPackageTransferProgressMetricsRequest, GetPackageTransferProgressMetricsResponse> handler);

  /**
   * Gets details for a package.
   *
   * @return the response
   */
  Future<GetTransferPackageResponse> getTransferPackage(
    GetTransferPackageRequest request,
    AsyncHandler<GetTransferPackageRequest, GetTransferPackageResponse> handler);

  /**
   * Returns a list of encryption passphrases.
   *
   * @return the response
   */
  Future<ListEncryptionPassphrasesResponse> listEncryptionPassphrases(
    ListEncryptionPassphrasesRequest request,
    AsyncHandler<ListEncryptionPassphrasesRequest, ListEncryptionPassphrasesResponse> handler);

  /**
   * Returns a list of packages.
   *
   * @return the response
   */
  Future<ListTransferPackagesResponse> listTransferPackages(
    ListTransferPackagesRequest request,
    AsyncHandler<ListTransferPackagesRequest, ListTransferPackagesResponse> handler);

  /**
   * Returns information about a package.
   *
   * @return the response
   */
  Future<ShowTransferPackageResponse> showTransferPackage(
    ShowTransferPackageRequest request,
    AsyncHandler<ShowTransferPackageRequest, ShowTransferPackageResponse> handler);

  /**
   * Updates a package.
   *
   * @return the response
   */
  Future<UpdateTransferPackageResponse> updateTransferPackage(
    UpdateTransferPackageRequest request,
    AsyncHandler<UpdateTransferPackageRequest, UpdateTransferPackageResponse> handler);
}
