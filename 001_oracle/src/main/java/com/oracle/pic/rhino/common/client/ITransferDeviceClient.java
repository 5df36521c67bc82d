/*
 * Declares create, get, update, delete and list calls for transfer devices, each taking one
 * request object and returning the matching response type. It extends AutoCloseable and sits in
 * CcpClientHolder's deviceClient field, which is closed between the package client and the
 * xaClient.
 */
package com.oracle.pic.rhino.common.client;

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

public interface ITransferDeviceClient extends AutoCloseable {
    CreateTransferDeviceResponse createDevice(CreateTransferDeviceRequest request);

    GetTransferDeviceResponse getDeviceInfo(GetTransferDeviceRequest request);

    UpdateTransferDeviceResponse updateTransferDevice(UpdateTransferDeviceRequest request);

    DeleteTransferDeviceResponse deleteDevice(DeleteTransferDeviceRequest request);

    /**
     * Any filtering for listDevices travels inside the request object, since the call takes no
     * other parameters.
     */
    ListTransferDevicesResponse listDevices(ListTransferDevicesRequest request);
}
