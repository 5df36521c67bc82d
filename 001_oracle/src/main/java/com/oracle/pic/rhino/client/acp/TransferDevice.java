package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceTrackingStateRequest;
import com.oracle.pic.rhino.client.acp.requests.TrackTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceTrackingStateResponse;
import com.oracle.pic.rhino.client.acp.responses.TrackTransferDeviceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferDeviceResponse;

/** Service definition for transfer device requests. **/
public interface TransferDevice extends AutoCloseable {
    /**
     * Sets an explicit endpoint. The interface extends AutoCloseable, so instances fit
     * try-with-resources and should be closed when done.
     */
    void setEndpoint(String endpoint);

    /**
     * Selects the endpoint from a Region value.
     */
    void setRegion(Region region);

    /**
     * Selects the endpoint from a region id string instead of a Region value.
     */
    void setRegion(String regionId);

    /**
     * Fetches the device information.
     *
     * @param request information about the transfer device request.
    **/
    ShowTransferDeviceResponse showTransferDevice(ShowTransferDeviceRequest request);

    /**
     * Fetches the device tracking state.
     *
     * @param request information about the transfer device request.
    **/
    ShowTransferDeviceTrackingStateResponse showTransferDeviceTrackingState(ShowTransferDeviceTrackingStateRequest request);

    /**
     * Fetches shipment tracking information for the device.
     *
     * @param request information about the transfer device request.
    **/
    TrackTransferDeviceResponse trackTransferDevice(TrackTransferDeviceRequest request);

    /**
     * Updates the information on the transfer device.
     *
     * @param request information about the transfer device request.
    **/
    UpdateTransferDeviceResponse updateTransferDevice(UpdateTransferDeviceRequest request);

}
