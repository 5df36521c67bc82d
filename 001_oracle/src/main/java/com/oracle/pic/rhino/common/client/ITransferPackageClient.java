/*
 * Declares calls for transfer packages: create, get, update, delete and list, plus attaching and
 * detaching devices. Each takes one request object and returns the matching response. It extends
 * AutoCloseable, and CcpClientHolder closes it right after the job client and before the device
 * client.
 */
package com.oracle.pic.rhino.common.client;

import com.oracle.pic.rhino.requests.AttachDevicesToTransferPackageRequest;
import com.oracle.pic.rhino.requests.CreateTransferPackageRequest;
import com.oracle.pic.rhino.requests.DeleteTransferPackageRequest;
import com.oracle.pic.rhino.requests.DetachDevicesFromTransferPackageRequest;
import com.oracle.pic.rhino.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.requests.ListTransferPackagesRequest;
import com.oracle.pic.rhino.requests.UpdateTransferPackageRequest;
import com.oracle.pic.rhino.responses.AttachDevicesToTransferPackageResponse;
import com.oracle.pic.rhino.responses.CreateTransferPackageResponse;
import com.oracle.pic.rhino.responses.DeleteTransferPackageResponse;
import com.oracle.pic.rhino.responses.DetachDevicesFromTransferPackageResponse;
import com.oracle.pic.rhino.responses.GetTransferPackageResponse;
import com.oracle.pic.rhino.responses.ListTransferPackagesResponse;
import com.oracle.pic.rhino.responses.UpdateTransferPackageResponse;

/**
 * Interface defining CCP Transfer Package Client.
 */
public interface ITransferPackageClient extends AutoCloseable {

    CreateTransferPackageResponse createTransferPackage(CreateTransferPackageRequest request);

    /**
     * Devices are linked to a package through this call and unlinked through
     * detachDevicesFromTransferPackage. Each has its own request type, separate from
     * updateTransferPackage.
     */
    AttachDevicesToTransferPackageResponse attachDevicesToTransferPackage(AttachDevicesToTransferPackageRequest request);

    DetachDevicesFromTransferPackageResponse detachDevicesFromTransferPackage(DetachDevicesFromTransferPackageRequest request);

    GetTransferPackageResponse getTransferPackage(GetTransferPackageRequest request);

    UpdateTransferPackageResponse updateTransferPackage(UpdateTransferPackageRequest request);

    DeleteTransferPackageResponse deleteTransferPackage(DeleteTransferPackageRequest request);

    /**
     * Listing takes all its parameters through the single request object, like every other call in
     * this interface.
     */
    ListTransferPackagesResponse listTransferPackages(ListTransferPackagesRequest request);
}
