/*
 * Declares the asynchronous form of the four transfer device operations that TransferDevice
 * declares synchronously. It has the same endpoint and region setters, and close through
 * AutoCloseable. Each operation returns a Future of its response and also takes an AsyncHandler
 * typed on the same request and response pair.
 */
package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceTrackingStateRequest;
import com.oracle.pic.rhino.client.acp.requests.TrackTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceTrackingStateResponse;
import com.oracle.pic.rhino.client.acp.responses.TrackTransferDeviceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferDeviceResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous service definition for transfer device requests.
 */
public interface TransferDeviceAsync extends AutoCloseable {
    /**
     * Matches the setters of TransferDevice, so either form can be pointed at a service the same
     * way.
     */
    void setEndpoint(String endpoint);

    void setRegion(Region region);

    void setRegion(String regionId);

    /**
     * The Future and the AsyncHandler carry the same response type, so both report the result of
     * one call.
     */
    Future<ShowTransferDeviceResponse> showTransferDevice(
        ShowTransferDeviceRequest request,
        AsyncHandler<ShowTransferDeviceRequest, ShowTransferDeviceResponse> handler);

    Future<ShowTransferDeviceTrackingStateResponse> showTransferDeviceTrackingState(
        ShowTransferDeviceTrackingStateRequest request,
        AsyncHandler<ShowTransferDeviceTrackingStateRequest, ShowTransferDeviceTrackingStateResponse> handler);

    Future<TrackTransferDeviceResponse> trackTransferDevice(
        TrackTransferDeviceRequest request,
        AsyncHandler<TrackTransferDeviceRequest, TrackTransferDeviceResponse> handler);

    Future<UpdateTransferDeviceResponse> updateTransferDevice(
        UpdateTransferDeviceRequest request,
        AsyncHandler<UpdateTransferDeviceRequest, UpdateTransferDeviceResponse> handler);


}
