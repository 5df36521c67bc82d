package com.oracle.pic.rhino.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oracle.pic.rhino.stub.TransferServiceStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CLI against the transfer service and object storage stand-in, with the endpoints taken from the
 * config files in ~/.oci.
 */
public class OnlineTransferCliTest {
    private TransferServiceStub service;
    private RhinoCliRunner cli;

    @Before
    public void setUp() throws Exception {
        service = new TransferServiceStub("ns1", Collections.singletonMap("bucket1", "ocid1.compartment.oc1..test"));
        service.start(0);
        cli = new RhinoCliRunner(false);
        Path oci = Files.createDirectories(cli.home.resolve(".oci"));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                        .encodeToString(gen.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        Files.write(oci.resolve("key.pem"), pem.getBytes(StandardCharsets.US_ASCII));
        String config = "[DEFAULT]\nuser=ocid1.user.oc1..u\ntenancy=ocid1.tenancy.oc1..t\n"
                + "fingerprint=11:22:33:44:55:66:77:88:99:00:aa:bb:cc:dd:ee:ff\nkey_file=" + oci.resolve("key.pem") + "\n"
                + "bdts_endpoint=http://localhost:" + service.getPort() + "\nendpoint=http://localhost:" + service.getPort() + "\n";
        Files.write(oci.resolve("config"), config.getBytes(StandardCharsets.US_ASCII));
        Files.write(oci.resolve("config_upload_user"), config.getBytes(StandardCharsets.US_ASCII));
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void jobPackageAndDiskGoThroughTheService() throws Exception {
        String jobId = cli.createJob();
        String pkg = RhinoCliRunner.field(cli.run("package", "create", "--job-id", jobId), "Label");
        String disk = RhinoCliRunner.field(cli.run("disk", "create", "--job-id", jobId, "--block-device", "mock",
                "--serial-number", "SN-2"), "Label");
        cli.run("disk", "attach", "--job-id", jobId, "--package-label", pkg, "--disk-label", disk);

        String show = cli.run("job", "show", "--job-id", jobId);
        assertTrue(show, show.contains(pkg) && show.contains(disk) && show.contains("SN-2"));
    }

    @Test
    public void bucketOfAnotherCompartmentIsRefused() throws Exception {
        String out = cli.run("job", "create", "--compartment-id", "ocid1.compartment.oc1..other", "--bucket", "bucket1",
                "--display-name", "j");
        assertEquals("Error: Job and Bucket in different compartment;Bucket Compartment=ocid1.compartment.oc1..test, "
                + "Job Compartment=ocid1.compartment.oc1..other", out.trim());
    }
}
