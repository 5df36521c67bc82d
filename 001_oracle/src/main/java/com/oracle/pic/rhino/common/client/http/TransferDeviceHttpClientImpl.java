/*
 * Adapts a TransferDeviceClient to ITransferDeviceClient. Each of the five operations forwards its
 * request to the delegate's matching call and returns the response unchanged. The interface drops
 * Transfer from some names, so createDevice, getDeviceInfo, deleteDevice and listDevices map to
 * createTransferDevice, getTransferDevice, deleteTransferDevice and listTransferDevices.
 * Exceptions from the delegate are not caught.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.TransferDeviceClient;
import com.oracle.pic.rhino.common.client.ITransferDeviceClient;
import com.oracle.pic.rhino.requests.CreateTransferDeviceRequest;
import com.oracle.pic.rhino.requests.DeleteTransferDeviceRequest;
import com.oracle.pic.rhino.requests.GetTransferDeviceRequest;
import com.oracle.pic.rhino.requests.ListTransferDevicesRequest;
import com.oracle.pic.rhino.requests.UpdateTransferDeviceRequest;
import com.oracle.pic.rhino.responses.CreateTransferDeviceResponse;
import com.oracle.pic.rhino.responses.DeleteTransferDeviceResponse;
import com.oracle.pic.rhino.responses.GetTransferDeviceResponse;
import com.oracle.pic.rhino.responses.ListTransferDevicesResponse;
import com.oracle.pic.rhino.responses.UpdateTransferDeviceResponse;

public class TransferDeviceHttpClientImpl implements ITransferDeviceClient  {

    private TransferDeviceClient delegate;

    public TransferDeviceHttpClientImpl(TransferDeviceClient deviceClient, String endPoint) {
        this.delegate = deviceClient;
        // setEndpoint acts on the caller's client object, so other holders of it see the new
        // endpoint too.
        this.delegate.setEndpoint(endPoint);
    }

    public TransferDeviceHttpClientImpl(TransferDeviceClient deviceClient) {
        // Leaves the delegate's endpoint as the caller configured it.
        this.delegate = deviceClient;
    }

    @Override
    public CreateTransferDeviceResponse createDevice(CreateTransferDeviceRequest request) {
        return delegate.createTransferDevice(request);
    }

    @Override
    public GetTransferDeviceResponse
    getDeviceInfo(GetTransferDeviceRequest request) {
        return delegate.getTransferDevice(request);
    }

    @Override
    public UpdateTransferDeviceResponse
    updateTransferDevice(UpdateTransferDeviceRequest request) {
        return delegate.updateTransferDevice(request);
    }

    @Override
    public DeleteTransferDeviceResponse
    deleteDevice(DeleteTransferDeviceRequest request) {
        return delegate.deleteTransferDevice(request);
    }

    @Override
    public ListTransferDevicesResponse
    listDevices(ListTransferDevicesRequest request) {
        return delegate.listTransferDevices(request);
    }

    @Override
    public void close() throws Exception {
        if (delegate != null) {
            // Forwards close to the delegate, and any exception it throws propagates.
            delegate.close();
        }
    }
}
