package com.oracle.pic.rhino.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransferJobCommandTest {

    @Test
    public void createdJobIsListedAndClosed() throws Exception {
        RhinoCliRunner cli = new RhinoCliRunner();
        String jobId = cli.createJob();

        String list = cli.run("job", "list", "--compartment-id", "ocid1.compartment.oc1..test");
        assertTrue(list, list.contains(jobId) && list.contains("INITIATED"));

        cli.run("job", "close", "--job-id", jobId);
        assertEquals("CLOSED", RhinoCliRunner.field(cli.run("job", "show", "--job-id", jobId), "Status"));
    }

    @Test
    public void versionComesFromTheBundle() throws Exception {
        assertTrue(new RhinoCliRunner().run("--version").startsWith("1.0.0 ( DEV_NO_HASH )"));
    }

    @Test
    public void jobIsCreatedAfterAnInterruptedSave() throws Exception {
        RhinoCliRunner cli = new RhinoCliRunner();
        java.nio.file.Files.createDirectories(cli.home.resolve("store"));
        java.nio.file.Files.createFile(cli.home.resolve("store").resolve("dts_content.txt.tmp"));

        String jobId = cli.createJob();
        assertTrue(cli.run("job", "show", "--job-id", jobId).contains("INITIATED"));
    }
}
