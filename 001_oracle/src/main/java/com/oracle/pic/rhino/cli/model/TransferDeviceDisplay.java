/*
 * Turns a TransferDevice into printable strings: label, serial number, upload status log URI, the
 * lifecycle state's string value, and the iSCSI IQN with its fallback. Package and job displays
 * build one of these for each device they fetch.
 */
package com.oracle.pic.rhino.cli.model;

import com.google.common.base.Strings;
import com.oracle.pic.rhino.model.TransferDevice;

public class TransferDeviceDisplay {
    public String Label;
    public String SerialNumber;
    // if value is empty string for some reason, return back "NotApplicable"; otherwise, standard IQN format
    public String iscsiIQN;
    public String UploadStatusLogURL;
    public String Status;

    public TransferDeviceDisplay(TransferDevice device) {
        this.SerialNumber = device.getSerialNumber();
        if (Strings.isNullOrEmpty(device.getIscsiIQN())) {
            this.iscsiIQN = "NotApplicable";
        } else {
            this.iscsiIQN = device.getIscsiIQN();
        }
        this.Label = device.getLabel();
        this.Status = device.getLifecycleState().getValue();
        this.UploadStatusLogURL = device.getUploadStatusLogUri();
    }
}
