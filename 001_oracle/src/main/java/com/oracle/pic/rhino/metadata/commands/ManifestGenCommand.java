/*
 * Turns a data directory into a manifest and then metadata, in a fixed order. run() first
 * validates the arguments, then drives ManifestWriter on the chosen thread count and blocks until
 * it finishes. It then passes the same manifest configuration, together with the measured
 * generation times and the upload settings, to MetadataWriter. Finally, it copies the upload
 * user's credential files. Any failure in the manifest or metadata step is rethrown as a
 * RuntimeException, which stops the later steps.
 */
package com.oracle.pic.rhino.metadata.commands;

import com.oracle.pic.rhino.metadata.ManifestWriter;
import com.oracle.pic.rhino.metadata.MetadataWriter;
import com.oracle.pic.rhino.metadata.config.LogObscure;
import com.oracle.pic.rhino.metadata.config.ManifestConfiguration;
import com.oracle.pic.rhino.metadata.config.MetadataConfiguration;

import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "mf-md-gen", description = "generates manifest and metadata")
public class ManifestGenCommand implements Runnable {

    @Option(names = "--device-label", description = "device label - default is test-device")
    private String deviceLabel = "test-device";

    @Option(names = "--data-dir", description = "path to the data directory", required = true)
    private String dataDir;

    @Option(names = "--num-threads", description = "thread pool size. Default is 1")
    private int numThreads = 1;

    @Option(names = "--upload-bucket", description = "bucket to upload to", required = true)
    private String uploadBucket;

    @Option(names = "--upload-user-oci-cfg", description = "path to upload user oci config", required = true)
    private String uploadUserOciCfgFilePath;

    @Option(names = "--obj-name-prefix", description = "object name prefix")
    private String objNamePrefix = "";

    @Option(names = "--overwrite", description = "overwrite the object")
    private boolean overwrite = false;

    @Option(names = "--upload-summary-obj-name", description = "upload summary name. Default is upload-summary.txt")
    private String uploadSummaryObjName = "upload-summary.txt";

    @Option(names = "--metadata-dir", description = "path to metadata directory - defaults to datadir")
    private String metadataDir;


    @Override
    public void run()
    {
        // Fails with IllegalArgumentException before any writer is created.
        validateArgs();

        // Create manifest
        ManifestConfiguration mfCfg = (metadataDir == null) ?
                new ManifestConfiguration(deviceLabel, Paths.get(dataDir)) :
                new ManifestConfiguration(deviceLabel, Paths.get(dataDir), 1024L * 1024 * 1024, 1024L * 1024 * 1024,  Paths.get(metadataDir));
        // mfCfg comes from the two-argument constructor when no metadata directory was given,
        // otherwise from the longer one that also takes the metadata path.
        ManifestWriter mfWriter = new ManifestWriter(mfCfg);
        System.out.println("Generating manifest at '" + LogObscure.obscureCustomerData(metadataDir) + "'");
        // The start time is taken just before createManifest, and the end time only after the
        // future and close() return, so the recorded window includes closing the writer.
        Date mfStartTime = new Date();
        CompletableFuture<Void> future = mfWriter.createManifest(numThreads);
        try {
            // block for complete
            future.get();
            // close() is reached only when get() returns normally. A failed manifest surfaces from
            // get() and is wrapped below, so no metadata is written.
            mfWriter.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        Date mfEndTime = new Date();

        // create metadata
        MetadataConfiguration mdConf = new MetadataConfiguration();
        mdConf.setDeviceLabel(deviceLabel);
        // Both times are stored as strings in Date.toString's default format.
        mdConf.setManifestGenerationStart(mfStartTime.toString());
        mdConf.setManifestGenerationEnd(mfEndTime.toString());
        mdConf.setObjectNamePrefix(objNamePrefix);
        mdConf.setOverwrite(overwrite);
        mdConf.setUploadSummaryObjectName(uploadSummaryObjName);
        mdConf.setUploadBucket(uploadBucket);

        System.out.println("Generating metadata");
        // Shares mfCfg with the manifest step, so the metadata is built from the same
        // configuration.
        MetadataWriter mdWriter = new MetadataWriter(mfCfg, mdConf);
        try {
            mdWriter.process();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        // copy upload user credentials
        System.out.println("Copying upload user oci credentials");
        // Runs only after process() has succeeded.
        mdWriter.copyUserCredentialFiles(Paths.get(uploadUserOciCfgFilePath));
    }

    /**
     * Checks, in order, that the data directory exists, that the thread count is at least 1, and
     * that the config file exists; the first failure throws. Only existence is tested, not the
     * file type.
     */
    private void validateArgs()
    {
        if (!Paths.get(dataDir).toFile().exists()) {
            throw new IllegalArgumentException(LogObscure.obscureCustomerData(dataDir) + " does not exist");
        }
        if (numThreads < 1)
        {
            throw new IllegalArgumentException("Number of threads should be greater than 0");
        }
        if (!Paths.get(uploadUserOciCfgFilePath).toFile().exists()) {
            throw new IllegalArgumentException(LogObscure.obscureCustomerData(uploadUserOciCfgFilePath)+ " does not exist");
        }
    }
}
