/*
 * Declares blocking calls for transfer devices, each taking one request object and returning its
 * matching response. Point it at a service with setEndpoint or a setRegion form before making
 * calls, and close it when done.
 */
package com.oracle.pic.rhino;

import com.oracle.bmc.Region;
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

/**
 * Disks of a transfer job: create, read, list, change state and delete.
 */
public interface TransferDevice extends AutoCloseable {

    /**
     * Sets the base URL every later call goes to, e.g. https://host:port.
     */
    void setEndpoint(String endpoint);

    /**
     * Uses the service endpoint of the region.
     */
    void setRegion(Region region);

    /**
     * Uses the service endpoint of the region with this id, or the default endpoint format for an unknown id.
     */
    void setRegion(String regionId);

    /**
     * Adds a device; the result arrives as a create response.
     */
    CreateTransferDeviceResponse createTransferDevice(CreateTransferDeviceRequest request);

    /**
     * Removes the device that the request names.
     */
    DeleteTransferDeviceResponse deleteTransferDevice(DeleteTransferDeviceRequest request);

    /**
     * Reads a single device.
     */
    GetTransferDeviceResponse getTransferDevice(GetTransferDeviceRequest request);

    /**
     * Returns a list response for the request.
     */
    ListTransferDevicesResponse listTransferDevices(ListTransferDevicesRequest request);

    /**
     * Changes a device as the request describes.
     */
    UpdateTransferDeviceResponse updateTransferDevice(UpdateTransferDeviceRequest request);
}
