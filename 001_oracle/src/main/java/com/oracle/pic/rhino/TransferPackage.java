/*
 * Declares the synchronous transfer package operations. After an endpoint is set, a caller can
 * create, read, list, update and delete packages, and attach or detach devices. Each operation
 * takes one request object and returns one response object. TransferPackageClient implements it
 * over one signed REST client. Because it extends AutoCloseable, an instance can be used in
 * try-with-resources.
 */
package com.oracle.pic.rhino;

import com.oracle.pic.rhino.internal.http.AttachDevicesToTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.CreateTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.DeleteTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.DetachDevicesFromTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.GetTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.ListTransferPackagesConverter;
import com.oracle.pic.rhino.internal.http.UpdateTransferPackageConverter;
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
 * Transfer packages of a job and the disks attached to them.
 */
public interface TransferPackage extends AutoCloseable {

    /**
     * Sets the base URL every later call goes to, e.g. https://host:port.
     */
    void setEndpoint(String endpoint);

    /**
     * In TransferPackageClient this is sent as a POST whose body is the request's create details.
     */
    CreateTransferPackageResponse createTransferPackage(CreateTransferPackageRequest request);

    /**
     * In TransferPackageClient this is a GET with no body and the same single-retry rule as every
     * other call.
     */
    GetTransferPackageResponse getTransferPackage(GetTransferPackageRequest request);

    /**
     * In TransferPackageClient this is a GET with no body; the request object carries everything
     * sent.
     */
    ListTransferPackagesResponse listTransferPackages(ListTransferPackagesRequest request);

    /**
     * In TransferPackageClient this is a PUT whose body is the request's update details.
     */
    UpdateTransferPackageResponse updateTransferPackage(UpdateTransferPackageRequest request);

    /**
     * In TransferPackageClient this is a DELETE with no body.
     */
    DeleteTransferPackageResponse deleteTransferPackage(DeleteTransferPackageRequest request);

    /**
     * In TransferPackageClient this is a POST whose body is the request's attach-devices details.
     */
    AttachDevicesToTransferPackageResponse attachDevicesToTransferPackage(AttachDevicesToTransferPackageRequest request);

    /**
     * In TransferPackageClient detaching is also a POST, not a DELETE, and its body is the
     * request's detach-devices details.
     */
    DetachDevicesFromTransferPackageResponse detachDevicesFromTransferPackage(DetachDevicesFromTransferPackageRequest request);
}
