package com.oracle.pic.rhino.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransferPackageCommandTest {

    @Test
    public void shippedPackageCarriesTheTrackingNumbers() throws Exception {
        RhinoCliRunner cli = new RhinoCliRunner();
        String jobId = cli.createJob();
        String label = RhinoCliRunner.field(cli.run("package", "create", "--job-id", jobId), "Label");

        cli.run("package", "ship", "--job-id", jobId, "--package-label", label, "--package-vendor", "UPS",
                "--tracking-number", "T1", "--return-tracking-number", "T2");

        String show = cli.run("package", "show", "--job-id", jobId, "--package-label", label);
        assertEquals("SHIPPING", RhinoCliRunner.field(show, "Status"));
        assertEquals("T1", RhinoCliRunner.field(show, "DeliveryTrackingNumber"));
        assertTrue(show, show.contains("ReturnDeliveryTrackingNumber : T2"));
    }
}
