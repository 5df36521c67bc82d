/*
 * Builds the printable view of one transfer package: shipping address, vendor, outbound and return
 * tracking numbers, state, and a TransferDeviceDisplay for each attached device. Device details
 * are not carried in the package, so the constructor fetches each one through the device client,
 * one request per device label.
 */
package com.oracle.pic.rhino.cli.model;

import com.oracle.pic.rhino.common.client.CcpClientHolder;
import com.oracle.pic.rhino.model.TransferDevice;
import com.oracle.pic.rhino.model.TransferPackage;
import com.oracle.pic.rhino.requests.GetTransferDeviceRequest;

import java.util.ArrayList;
import java.util.List;

public class TransferPackageDisplay {
    public String Label;
    public String TransferSiteShippingAddress;
    public String DeliveryVendor;
    public String DeliveryTrackingNumber;
    public String ReturnDeliveryTrackingNumber;
    public String Status;
    public List<TransferDeviceDisplay> Devices = new ArrayList<>();

    public TransferPackageDisplay(TransferPackage pkg, CcpClientHolder client) throws Exception {
        this.Label = pkg.getLabel();
        this.TransferSiteShippingAddress = pkg.getTransferSiteShippingAddress();
        this.Status = pkg.getLifecycleState().getValue();
        // Device lookups use the job id that the package reports, not one passed in by the caller.
        String JobId = pkg.getTransferJobId();
        this.DeliveryTrackingNumber = pkg.getOriginalPackageDeliveryTrackingNumber();
        this.ReturnDeliveryTrackingNumber = pkg.getReturnPackageDeliveryTrackingNumber();
        this.DeliveryVendor = pkg.getPackageDeliveryVendor();

        for (String deviceLabel : pkg.getAttachedTransferDeviceLabels()) {
            TransferDevice device;
            try {
                device = client.deviceClient.getDeviceInfo(
                        GetTransferDeviceRequest.builder()
                                .id(JobId)
                                .transferDeviceLabel(deviceLabel)
                                .build()
                ).getTransferDevice();
            } catch (Exception e) {
                // The message names neither the job nor the device label, and the first failed
                // lookup aborts the whole display.
                throw new Exception("failed to get device for job device ");
            }
            this.Devices.add(new TransferDeviceDisplay(device));
        }
    }
}
