/*
 * Builds the full printable view of a transfer job, fetching each attached package, loose device
 * and appliance from the service while the constructor runs. Packages are fetched first so the
 * device labels they hold can be gathered; the device loop then skips those labels, leaving
 * UnattachedDevices with only devices that no package claims. Each package display in turn fetches
 * its own devices, so one job view can send many requests. A failed lookup stops construction with
 * an exception.
 */
package com.oracle.pic.rhino.cli.model;

import com.oracle.pic.rhino.common.client.CcpClientHolder;
import com.oracle.pic.rhino.model.TransferAppliance;
import com.oracle.pic.rhino.model.TransferDevice;
import com.oracle.pic.rhino.model.TransferJob;
import com.oracle.pic.rhino.model.TransferPackage;
import com.oracle.pic.rhino.requests.GetTransferApplianceRequest;
import com.oracle.pic.rhino.requests.GetTransferDeviceRequest;
import com.oracle.pic.rhino.requests.GetTransferPackageRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TransferJobDisplay {
    public String ID;
    public String CompartmentId;
    public String UploadBucket;
    public String Name;
    public String Label;
    public String CreationDate;
    public String Status;
    public Map<String, String> freeformTags;
    public Map<String, Map<String, Object>> definedTags;
    public List<TransferPackageDisplay> Packages = new ArrayList<>();
    public List<TransferDeviceDisplay> UnattachedDevices = new ArrayList<>();
    public List<TransferApplianceShortDisplay> Appliances = new ArrayList<>();


    public TransferJobDisplay(TransferJob job, CcpClientHolder client) throws Exception {
        this.ID = job.getId();
        this.Label = job.getLabel();
        this.Name = job.getDisplayName();
        this.CompartmentId = job.getCompartmentId();
        this.UploadBucket = job.getUploadBucketName();
        this.Status = job.getLifecycleState().getValue();
        this.freeformTags = job.getFreeformTags();
        this.definedTags = job.getDefinedTags();

        // Must be filled before the device loop reads it. Example: job devices d1, d2, d3 with
        // package p1 holding d1 and d2 give UnattachedDevices of just d3, while d1 and d2 appear
        // under p1's Devices.
        Set<String> devicesAttachedToPackage = new HashSet<>();
        for (String packageLabel : job.getAttachedTransferPackageLabels()) {
            TransferPackage pkg;
            try {
                pkg = client.packageClient.getTransferPackage(
                        GetTransferPackageRequest.builder()
                                .id(this.ID)
                                .transferPackageLabel(packageLabel)
                                .build()
                ).getTransferPackage();
            } catch (Exception e) {
                // Replaces the client's exception with one naming the job and package label; the
                // new exception carries only this message.
                throw new Exception("failed to get package for job " + this.ID + " package " + packageLabel);
            }
            devicesAttachedToPackage.addAll(pkg.getAttachedTransferDeviceLabels());
            // This constructor sends its own device requests, and its exceptions pass through
            // unwrapped because the call sits outside the try.
            this.Packages.add(new TransferPackageDisplay(pkg, client));
        }

        for (String deviceLabel : job.getAttachedTransferDeviceLabels()) {
            if (!devicesAttachedToPackage.contains(deviceLabel)) {
                TransferDevice device;
                try {
                    device = client.deviceClient.getDeviceInfo(
                            GetTransferDeviceRequest.builder()
                                    .id(this.ID)
                                    .transferDeviceLabel(deviceLabel)
                                    .build()
                    ).getTransferDevice();
                } catch (Exception e) {
                    throw new Exception("failed to get device for job " + this.ID + " device " + deviceLabel);
                }
                this.UnattachedDevices.add(new TransferDeviceDisplay(device));
            }
        }

        // Appliances are listed whether or not any package exists, with one request each.
        for (String xaLabel : job.getAttachedTransferApplianceLabels()) {
            TransferAppliance appliance;
            try {
                appliance = client.xaClient.getTransferApplianceInfo(
                        GetTransferApplianceRequest.builder()
                                .id(this.ID)
                                .transferApplianceLabel(xaLabel)
                                .build()
                ).getTransferAppliance();
            } catch (Exception e) {
                throw new Exception("failed to get appliance for job " + this.ID + " xa label " + xaLabel);
            }
            this.Appliances.add(new TransferApplianceShortDisplay(appliance));
        }

        this.CreationDate = formatDate(job.getCreationTime());
    }

    /**
     * Formats as year/month/day and 24-hour time with a zone abbreviation, using US English names
     * and the JVM's default time zone; a new SimpleDateFormat per call means no formatter state is
     * shared between calls.
     */
    private static String formatDate(Date date) {
        Locale currentLocale = new Locale("en", "US");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z", currentLocale);
        return dateFormat.format(date);
    }
}
