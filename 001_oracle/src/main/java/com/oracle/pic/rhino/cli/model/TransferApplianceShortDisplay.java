/*
 * Copies an appliance's label, serial number, upload status log URI and lifecycle state, the last
 * as its string value, into public fields for the job display's appliance list.
 */
package com.oracle.pic.rhino.cli.model;

import com.oracle.pic.rhino.model.TransferAppliance;

public class TransferApplianceShortDisplay {
    public String Label;
    public String SerialNumber;
    public String UploadStatusLogURL;
    public String Status;

    public TransferApplianceShortDisplay(TransferAppliance appliance) {
        this.Label = appliance.getLabel();
        this.SerialNumber = appliance.getSerialNumber();
        this.Status = appliance.getLifecycleState().getValue();
        this.UploadStatusLogURL = appliance.getUploadStatusLogUri();
    }
}
