/*
 * Adapts a TransferPackageClient to ITransferPackageClient. It forwards create, get, update,
 * delete and list calls, plus attaching and detaching devices, all under the same names the
 * delegate uses. Each method passes its request through and returns the delegate's response
 * unchanged, with no validation, retry or exception handling here. One constructor sets the
 * endpoint on the given client, and the other uses the client as configured.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.TransferPackageClient;
import com.oracle.pic.rhino.common.client.ITransferPackageClient;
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

public class TransferPackageHttpClientImpl implements ITransferPackageClient {

    private TransferPackageClient packageClient;

    public TransferPackageHttpClientImpl(TransferPackageClient packageClient, String endPoint) {
        this.packageClient = packageClient;
        // setEndpoint acts on the caller's client object, so other holders of it see the new
        // endpoint too.
        this.packageClient.setEndpoint(endPoint);
    }

    public TransferPackageHttpClientImpl(TransferPackageClient packageClient) {
        // Leaves the delegate's endpoint as the caller configured it.
        this.packageClient = packageClient;
    }

    @Override
    public CreateTransferPackageResponse createTransferPackage(CreateTransferPackageRequest request) {
        return this.packageClient.createTransferPackage(request);
    }

    @Override
    public AttachDevicesToTransferPackageResponse attachDevicesToTransferPackage(AttachDevicesToTransferPackageRequest request) {
        // Attaching devices has its own request type and delegate call, distinct from
        // updateTransferPackage.
        return this.packageClient.attachDevicesToTransferPackage(request);
    }

    @Override
    public DetachDevicesFromTransferPackageResponse detachDevicesFromTransferPackage(DetachDevicesFromTransferPackageRequest request) {
        // This is the removal counterpart of attachDevicesToTransferPackage and forwards to the
        // matching delegate call.
        return this.packageClient.detachDevicesFromTransferPackage(request);
    }

    @Override
    public GetTransferPackageResponse getTransferPackage(GetTransferPackageRequest request) {
        return this.packageClient.getTransferPackage(request);
    }

    @Override
    public UpdateTransferPackageResponse updateTransferPackage(UpdateTransferPackageRequest request) {
        return this.packageClient.updateTransferPackage(request);
    }

    @Override
    public DeleteTransferPackageResponse deleteTransferPackage(DeleteTransferPackageRequest request) {
        return this.packageClient.deleteTransferPackage(request);
    }

    @Override
    public ListTransferPackagesResponse listTransferPackages(ListTransferPackagesRequest request) {
        return this.packageClient.listTransferPackages(request);
    }

    @Override
    public void close() throws Exception {
        // Forwards close to the delegate, and any exception it throws propagates.
        if (this.packageClient != null) {
            this.packageClient.close();
        }
    }
}
