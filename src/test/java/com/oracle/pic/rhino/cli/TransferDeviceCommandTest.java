package com.oracle.pic.rhino.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransferDeviceCommandTest {

    @Test
    public void mockDiskIsCreatedAndAttached() throws Exception {
        RhinoCliRunner cli = new RhinoCliRunner();
        String jobId = cli.createJob();
        String pkg = RhinoCliRunner.field(cli.run("package", "create", "--job-id", jobId), "Label");

        String created = cli.run("disk", "create", "--job-id", jobId, "--block-device", "mock", "--serial-number", "SN-1");
        assertEquals("SN-1", RhinoCliRunner.field(created, "SerialNumber"));
        assertEquals("PREPARING", RhinoCliRunner.field(created, "Status"));
        String disk = RhinoCliRunner.field(created, "Label");

        cli.run("disk", "attach", "--job-id", jobId, "--package-label", pkg, "--disk-label", disk);
        String show = cli.run("package", "show", "--job-id", jobId, "--package-label", pkg);
        assertTrue(show, show.contains(disk) && show.contains("SN-1"));
    }

    @Test
    public void missingRequiredOptionGivesTheCliError() throws Exception {
        String out = new RhinoCliRunner().run("disk", "create", "--block-device", "mock");
        assertTrue(out, out.contains("Missing required option: '--job-id=<jobId>'"));
    }
}
