/*
 * Serves transfer device requests from the offline store. Create, update and delete each wrap one
 * OfflineStoreContent call in an anonymous OfflineContentProcessor passed to
 * OfflineStore.processWrite. Get and list read from OfflineStore.getContent(). A device is
 * addressed by the request's job id plus a device label, and the content's checks reject a label
 * that belongs to another job.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.oracle.pic.rhino.common.client.ITransferDeviceClient;
import com.oracle.pic.rhino.model.MultipleTransferDevices;
import com.oracle.pic.rhino.model.NewTransferDevice;
import com.oracle.pic.rhino.model.TransferDevice;
import com.oracle.pic.rhino.model.TransferDeviceSummary;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OfflineTransferDeviceClient implements ITransferDeviceClient {
    @Override
    public CreateTransferDeviceResponse createDevice(CreateTransferDeviceRequest request) {
        // A new device always starts in Preparing, stamped with the current time, a random
        // 8-character label and a random 32-character passphrase; the job id comes from
        // request.getId().
        final NewTransferDevice device = NewTransferDevice.builder()
                .transferJobId(request.getId())
                .serialNumber(request.getCreateTransferDeviceDetails().getSerialNumber())
                .label(getNewDeviceLabel())
                .encryptionPassphrase(getNewEncryptionPassphrase())
                .lifecycleState(NewTransferDevice.LifecycleState.Preparing)
                .creationTime(new Date())
                .build();

        OfflineContentProcessor createTransferDevice = new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.addNewTransferDevice(device);
            }
        };
        OfflineStore.processWrite(createTransferDevice);
        // Returns the same NewTransferDevice that was handed to the store, passphrase included, so
        // the caller sees the generated label and passphrase.
        return CreateTransferDeviceResponse.builder().newTransferDevice(device).build();
    }

    @Override
    public GetTransferDeviceResponse getDeviceInfo(GetTransferDeviceRequest request) {
        OfflineStoreContent content = OfflineStore.getContent();
        TransferDevice device = content.getTransferDevice(request.getId(), request.getTransferDeviceLabel());
        return GetTransferDeviceResponse.builder().transferDevice(device).build();
    }

    @Override
    public UpdateTransferDeviceResponse updateTransferDevice(UpdateTransferDeviceRequest request) {
        // The content that processWrite returns is queried again afterwards, so the response shows
        // the device as stored, including the upper-cased state.
        OfflineStoreContent content = OfflineStore.processWrite(new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.updateTransferDevice(request.getId(), request.getTransferDeviceLabel(),
                        request.getUpdateTransferDeviceDetails());
            }
        });
        TransferDevice updateDevice = content.getTransferDevice(request.getId(), request.getTransferDeviceLabel());
        return UpdateTransferDeviceResponse.builder().transferDevice(updateDevice).build();
    }

    @Override
    public DeleteTransferDeviceResponse deleteDevice(DeleteTransferDeviceRequest request) {
        OfflineStore.processWrite(new OfflineContentProcessor() {
            @Override
            public void process(OfflineStoreContent input) {
                input.deleteTransferDevice(request.getId(), request.getTransferDeviceLabel());
            }
        });
        // An empty response is built once processWrite returns; the content's delete first checks
        // the job and the device's job membership.
        return DeleteTransferDeviceResponse.builder().build();
    }

    @Override
    public ListTransferDevicesResponse listDevices(ListTransferDevicesRequest request) {
        List<TransferDeviceSummary> results = new ArrayList<>();
        Map<String, OfflineTransferDevice> map = OfflineStore.getContent().getTransferDevices();
        for (OfflineTransferDevice offlineDevice : map.values()) {
            // Keeps devices whose job id equals request.getId() and, when a state filter is given,
            // whose state value matches it ignoring case, so a lower-case filter matches a stored
            // upper-case value. The job is not checked to exist, so an unknown job id yields an
            // empty list.
            if (request.getId().equals(offlineDevice.getTransferDevice().getTransferJobId())) {
                if (request.getLifecycleState() == null ||
                        request.getLifecycleState().getValue().equalsIgnoreCase(offlineDevice.getTransferDevice().getLifecycleState().getValue())
                ) {
                    TransferDevice device = offlineDevice.getTransferDevice();
                    TransferDeviceSummary summary = TransferDeviceSummary.builder()
                            .label(device.getLabel())
                            .serialNumber(device.getSerialNumber())
                            .creationTime(device.getCreationTime())
                            .lifecycleState(TransferDeviceSummary.LifecycleState.create(device.getLifecycleState().getValue()))
                            .build();
                    results.add(summary);
                }
            }

        }
        // Results follow the device map's HashMap iteration order, with no sorting or paging.
        return ListTransferDevicesResponse.builder()
                .multipleTransferDevices(MultipleTransferDevices.builder()
                        .transferDeviceObjects(results)
                        .build())
                .build();
    }

    @Override
    public void close() throws Exception {

    }

    /**
     * Takes the first 8 characters of a random UUID string, all hex digits, and upper-cases them;
     * for example 3f2a9c1b-… becomes 3F2A9C1B. The result is not compared with labels already
     * stored.
     */
    public String getNewDeviceLabel() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().substring(0, 8).toUpperCase();
    }

    /**
     * Removes the four dashes from a random UUID string, leaving 32 lower-case hex characters.
     */
    public String getNewEncryptionPassphrase() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }
}
