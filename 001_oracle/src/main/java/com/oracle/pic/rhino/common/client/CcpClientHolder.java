/*
 * Bundles seven CCP clients (jobs, packages, devices, appliances, shipping vendors, entitlements
 * and export jobs) in public final fields, so one object can be passed around and closed once.
 * close releases them in the order the fields are declared and carries on past a failure.
 */
package com.oracle.pic.rhino.common.client;

/**
 * Convenience class for passing CCP clients together.
 */
public class CcpClientHolder implements AutoCloseable {
    public final ITransferJobClient jobClient;
    public final ITransferPackageClient packageClient;
    public final ITransferDeviceClient deviceClient;
    public final ITransferApplianceClient xaClient;
    public final IShippingVendorsClient vendorsClient;
    public final ITransferApplianceEntitlementClient entitlementClient;
    public final IApplianceExportJobClient applianceExportJobClient;

    /**
     * Any argument may be null, because close skips null fields, so a holder built with only some
     * clients can still be closed.
     */
    public CcpClientHolder(ITransferJobClient jobClient, ITransferPackageClient packageClient,
                           ITransferDeviceClient deviceClient, ITransferApplianceClient xaClient,
                           IShippingVendorsClient vendorsClient,
                           ITransferApplianceEntitlementClient entitlementClient,
                           IApplianceExportJobClient applianceExportJobClient) {
        this.jobClient = jobClient;
        this.packageClient = packageClient;
        this.deviceClient = deviceClient;
        this.xaClient = xaClient;
        this.vendorsClient = vendorsClient;
        this.entitlementClient = entitlementClient;
        this.applianceExportJobClient = applianceExportJobClient;
    }

    @Override
    public void close() throws Exception {
        // Each client's close sits in its own try block whose Exception is discarded, so a failure
        // closing one client neither stops the later clients from closing nor escapes from this
        // method.
        if (jobClient != null) {
            try {
                jobClient.close();
            } catch (Exception ex) { }
        }
        if (packageClient != null) {
            try {
                packageClient.close();
            } catch (Exception ex) { }
        }
        if (deviceClient != null) {
            try {
                deviceClient.close();
            } catch (Exception ex) { }
        }
        if (xaClient != null) {
            try {
                xaClient.close();
            } catch (Exception ex) { }
        }

        if (vendorsClient != null) {
            try {
                vendorsClient.close();
            } catch (Exception ex) { }
        }
        if (entitlementClient != null) {
            try {
                entitlementClient.close();
            } catch (Exception ex) { }
        }

        if (applianceExportJobClient != null) {
            try {
                applianceExportJobClient.close();
            } catch (Exception ex) { }
        }
    }
}
