/*
 * Picocli subcommands that show, create, configure, change the state of, seal and delete NFS
 * datasets on a transfer appliance, printing results through one shared Display. Each command's
 * run passes its appliance profile and itself to CommandProcessor.processXacpConsumer. Its accept
 * method receives an XaCpClient, makes the client calls inside CommandProcessor.wrapXacpCmd, and
 * tabulates any non-null result. State-changing commands follow the change with a fresh info
 * fetch, so the table shows the new state. The two composite commands build the simpler commands
 * and call their accept methods in sequence on the same client, checking the dataset state in
 * between.
 */
package com.oracle.pic.rhino.common.cli.xa;

import com.oracle.pic.rhino.client.xacp.model.DatasetSealStatus;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;
import com.oracle.pic.rhino.client.xacp.model.NfsExportConfig;
import com.oracle.pic.rhino.common.cli.ClientConsumers;
import com.oracle.pic.rhino.common.cli.CommandProcessor;
import com.oracle.pic.rhino.common.cli.Display;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import picocli.CommandLine;

/**
 * NFS dataset operations.
 */
public class NfsDatasetOps {
    /**
     * Table title for a single dataset, used by every command that tabulates one NfsDatasetInfo;
     * unlike the other titles it is public.
     */
    public static final String DATASET_INFO_NAME = "NFS Dataset";
    private static final String LIST_DATASETS_NAME = "NFS Datasets";
    private static final String SEAL_STATUS_NAME = "Seal Status";
    /**
     * One Display shared by all the nested commands, used for both info messages and tables.
     */
    private static Display display = new Display();

    /**
     * Options shared by every command that targets one dataset: --name is required on the command
     * line, and the profile falls back to DEFAULT when omitted. Subclasses keep a no-arg
     * constructor for picocli to instantiate and fill by reflection. They also have constructors
     * that set the same fields for calls from code, as the composite commands below make.
     */
    static private abstract class CommandBase implements Runnable {
        @CommandLine.Option(names = "--name", description = "Dataset name.", required = true)
        protected String dsName;

        @CommandLine.Option(names = "--appliance-profile", description = "Transfer appliance profile")
        protected String applianceProfile = "DEFAULT";
    }

    /**
     * Fetches one dataset's info and prints it as a table; the composite commands also build it
     * directly to read the current state, so its return value matters as well as its output.
     */
    @CommandLine.Command(name = "show", description = "Shows the NFS dataset details.")
    public static class ShowNfsDataset
            extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<NfsDatasetInfo> {
        public ShowNfsDataset(String dsName) {
            this.dsName = dsName;
            this.applianceProfile = "DEFAULT";
        }

        public ShowNfsDataset(String dsName, String applianceProfile) {
            this.dsName = dsName;
            this.applianceProfile = applianceProfile;
        }

        /**
         * Picocli's entry point: the fields are filled from the parsed options after construction.
         */
        public ShowNfsDataset() {
        }

        @Override
        public void run() {
            // Hands this consumer and its profile to CommandProcessor.processXacpConsumer; the
            // client work itself is in accept.
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public NfsDatasetInfo accept(XaCpClient client) throws Exception {
            // The client call runs inside wrapXacpCmd; a null from it skips the table but is still
            // returned, and the composite commands test for that null.
            NfsDatasetInfo dsInfo = CommandProcessor.wrapXacpCmd(new Callable<NfsDatasetInfo>() {
                @Override
                public NfsDatasetInfo call() throws Exception {
                    return client.getNfsDatasetInfo(dsName);
                }
            });

            if (dsInfo != null) {
                display.tabulate(DATASET_INFO_NAME, dsInfo, false);
            }
            return dsInfo;
        }
    }

    /**
     * Lists every dataset; it does not extend CommandBase, so it takes only --appliance-profile
     * and no --name.
     */
    @CommandLine.Command(name = "list", description = "Lists all of the NFS datasets.")
    public static class ListNfsDatasets
            implements Runnable, ClientConsumers.XacpClientConsumer<List<NfsDatasetInfo>> {

        @CommandLine.Option(names = "--appliance-profile", description = "Transfer appliance profile")
        private String applianceProfile = "DEFAULT";

        public ListNfsDatasets() {
        }

        public ListNfsDatasets(String applianceProfile) {
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public List<NfsDatasetInfo> accept(XaCpClient client) throws Exception {
            // The whole list goes to one tabulate call under the list title; a null result prints
            // nothing and is returned as is.
            List<NfsDatasetInfo> datasets = CommandProcessor.wrapXacpCmd(new Callable<List<NfsDatasetInfo>>() {
                @Override
                public List<NfsDatasetInfo> call() throws Exception {
                    return client.listNfsDatasets();
                }
            });

            if (datasets != null) {
                display.tabulate(LIST_DATASETS_NAME, datasets, false);
            }
            return datasets;
        }
    }

    /**
     * Creates a dataset with the given name and shows the info the client returns for it.
     */
    @CommandLine.Command(name = "create", description = "Creates an NFS dataset.")
    public static class CreateNfsDataset extends CommandBase implements ClientConsumers.XacpClientConsumer<NfsDatasetInfo> {

        public CreateNfsDataset() {

        }

        public CreateNfsDataset(String dsName) {
            this.dsName = dsName;
            this.applianceProfile = "DEFAULT";
        }

        public CreateNfsDataset(String dsName, String applianceProfile) {
            this.dsName = dsName;
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public NfsDatasetInfo accept(XaCpClient client) throws Exception {
            NfsDatasetInfo dsInfo = CommandProcessor.wrapXacpCmd(new Callable<NfsDatasetInfo>() {
                @Override
                public NfsDatasetInfo call() throws Exception {
                    // The message is printed inside the wrapped callable, so it appears just
                    // before the create request is made.
                    display.info("Creating dataset, " + dsName);
                    return client.createNfsDataset(dsName);
                }
            });

            if (dsInfo != null) {
                display.tabulate(DATASET_INFO_NAME, dsInfo, false);
            }
            return dsInfo;
        }
    }

    /**
     * Sends one export configuration built from the options to the dataset and shows the dataset
     * info the client returns.
     */
    @CommandLine.Command(name = "set-export", description = "Add an NFS export configuration for the dataset.")
    public static class SetNfsExport extends CommandBase
            implements ClientConsumers.XacpClientConsumer<NfsDatasetInfo> {
        /**
         * With arity 1, picocli needs an explicit value, as in --rw true or --rw false, instead of
         * treating the bare flag as true.
         */
        @CommandLine.Option(names = "--rw", arity = "1", description = "Read/Write option on export.", required = true)
        private boolean readWrite;

        @CommandLine.Option(names = "--world", arity = "1", description = "World option on export.", required = true)
        private boolean world;

        /**
         * Stays null when --ip is omitted on the command line, whereas the shorter code
         * constructors pass an empty string.
         */
        @CommandLine.Option(names = "--ip", description = "IP address to export to.")
        private String ipAddress;

        /**
         * A primitive int has no unset state, so when the option is omitted the value 0 is what
         * reaches the builder.
         */
        @CommandLine.Option(names = "--subnet-mask-length", description = "Subnet mask length for the IP address.")
        private int subnetMaskLength;

        public SetNfsExport() {

        }

        public SetNfsExport(String dsName, boolean readWrite, boolean world) {
            this(dsName, readWrite, world, "DEFAULT");
        }

        /**
         * Chains to the full constructor with an empty IP address and a mask length of 0.
         */
        public SetNfsExport(String dsName, boolean readWrite, boolean world, String applianceProfile) {
            this(dsName, readWrite, world, "", 0, applianceProfile);
        }

        public SetNfsExport(String dsName, boolean readWrite, boolean world, String ipAddress,
                            int subnetMaskLength, String applianceProfile) {
            this.dsName = dsName;
            this.readWrite = readWrite;
            this.world = world;
            this.ipAddress = ipAddress;
            this.subnetMaskLength = subnetMaskLength;
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public NfsDatasetInfo accept(XaCpClient client) throws Exception {
            NfsDatasetInfo dsInfo = CommandProcessor.wrapXacpCmd(new Callable<NfsDatasetInfo>() {
                @Override
                public NfsDatasetInfo call() throws Exception {
                    display.info("Setting NFS exports to dataset, " + dsName);
                    // The four values go into the builder unchanged, with no checks here; for
                    // example --rw true --world false --subnet-mask-length 24 gives readWrite
                    // true, world false, ipAddress null and mask 24.
                    return client.setNfsExport(dsName, NfsExportConfig.builder()
                            .readWrite(readWrite)
                            .world(world)
                            .ipAddress(ipAddress)
                            .subnetMaskLength(subnetMaskLength)
                            .build());
                }
            });

            if (dsInfo != null) {
                display.tabulate(DATASET_INFO_NAME, dsInfo, false);
            }
            return dsInfo;
        }
    }

    /**
     * Activates the dataset, then reads its info again, so the table shows the state after
     * activation rather than before it.
     */
    @CommandLine.Command(name = "activate", description = "Activates the NFS dataset.")
    public static class ActivateNfsDataset extends CommandBase
            implements ClientConsumers.XacpClientConsumer<NfsDatasetInfo> {
        public ActivateNfsDataset() {

        }

        public ActivateNfsDataset(String dsName) {
            this.dsName = dsName;
            this.applianceProfile = "DEFAULT";
        }

        public ActivateNfsDataset(String dsName, String applianceProfile) {
            this.dsName = dsName;
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public NfsDatasetInfo accept(XaCpClient client) throws Exception {
            NfsDatasetInfo dsInfo = CommandProcessor.wrapXacpCmd(new Callable<NfsDatasetInfo>() {
                @Override
                public NfsDatasetInfo call() throws Exception {
                    display.info("Activating dataset, " + dsName);
                    // Any result of the activate call is not used; the info shown and returned
                    // comes from the get call that follows.
                    client.activateDataset(dsName);
                    return client.getNfsDatasetInfo(dsName);
                }
            });

            if (dsInfo != null) {
                display.tabulate(DATASET_INFO_NAME, dsInfo, false);
            }
            return dsInfo;
        }
    }

    /**
     * Deactivates the dataset and shows its refreshed info; SealAfterDeactivate calls this
     * directly when the dataset is not already Inactive.
     */
    @CommandLine.Command(name = "deactivate", description = "Deactivates the NFS dataset.")
    public static class DeactivateNfsDataset
            extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<NfsDatasetInfo> {
        public DeactivateNfsDataset() {
        }

        public DeactivateNfsDataset(String dsName) {
            this.dsName = dsName;
            this.applianceProfile = "DEFAULT";
        }

        public DeactivateNfsDataset(String dsName, String applianceProfile) {
            this.dsName = dsName;
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public NfsDatasetInfo accept(XaCpClient client) throws Exception {
            NfsDatasetInfo dsInfo = CommandProcessor.wrapXacpCmd(new Callable<NfsDatasetInfo>() {
                @Override
                public NfsDatasetInfo call() throws Exception {
                    display.info("Deactivating dataset, " + dsName);
                    // The deactivate call comes first, so the follow-up get reflects the change
                    // that was just requested.
                    client.deactivateDataset(dsName);
                    return client.getNfsDatasetInfo(dsName);
                }
            });

            if (dsInfo != null) {
                display.tabulate(DATASET_INFO_NAME, dsInfo, false);
            }
            return dsInfo;
        }
    }

    /**
     * Deletes the dataset; nothing is tabulated, and no follow-up fetch is made.
     */
    @CommandLine.Command(name = "delete", description = "Deletes the NFS dataset.")
    public static class DeleteNfsDataset extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<Void> {
        public DeleteNfsDataset(String dsName) {
            this.dsName = dsName;
            this.applianceProfile = "DEFAULT";
        }

        public DeleteNfsDataset(String dsName, String applianceProfile) {
            this.dsName = dsName;
            this.applianceProfile = applianceProfile;
        }

        public DeleteNfsDataset() {
        }


        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public Void accept(XaCpClient client) throws Exception {
            return CommandProcessor.wrapXacpCmd(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The message comes before the delete call, so it is printed even if the
                    // delete then throws.
                    display.info("Deleting dataset, " + dsName);
                    client.deleteDataset(dsName);
                    return null;
                }
            });
        }
    }

    /**
     * Display-ready copy of a DatasetSealStatus: nullable wrapper values become plain defaults,
     * timestamps become formatted dates and byte counts become sized strings, so the file counters
     * are never null.
     */
    private static class UserFriendlySealStatus {
        private final boolean success;
        private final String failureReason;
        private final String startTime;
        private final String endTime;
        private final long numFilesToProcess;
        private final long numFilesProcessed;
        private final String bytesToProcess;
        private final String bytesProcessed;

        public UserFriendlySealStatus(DatasetSealStatus sealStatus) {
            // A missing success flag is shown as false rather than left unknown.
            this.success = sealStatus.getSuccess() == null ? false : sealStatus.getSuccess();
            this.failureReason = sealStatus.getFailureReason();
            // A null or non-positive epoch-millisecond value counts as not set and is passed as
            // null to formatNullableDate; for example 0 is displayed the same way as null, while
            // 1000 becomes a Date one second after the epoch.
            this.startTime = Display.formatNullableDate(sealStatus.getStartTimeInMs() == null
                    || sealStatus.getStartTimeInMs() <= 0 ? null : new Date(sealStatus.getStartTimeInMs()));
            this.endTime = Display.formatNullableDate(sealStatus.getEndTimeInMs() == null
                    || sealStatus.getEndTimeInMs() <= 0 ? null : new Date(sealStatus.getEndTimeInMs()));
            // Null counts become 0, so a status fetched before the totals are known shows 0
            // instead of failing on unboxing.
            this.numFilesToProcess = sealStatus.getNumFilesToProcess() == null ? 0
                    : sealStatus.getNumFilesToProcess();
            this.numFilesProcessed = sealStatus.getNumFilesProcessed() == null ? 0
                    : sealStatus.getNumFilesProcessed();
            // Byte counts go through SpaceUnit.toBestFit, with null treated as 0 bytes, so the
            // stored value is a formatted string, not a number.
            this.bytesToProcess = Display.SpaceUnit.toBestFit(sealStatus.getBytesToProcess() == null ? 0L
                    : sealStatus.getBytesToProcess());
            this.bytesProcessed = Display.SpaceUnit.toBestFit(sealStatus.getBytesProcessed() == null ? 0L
                    : sealStatus.getBytesProcessed());

        }

        /**
         * Getters for every field; the progress printer in SealNfsDataset reads the fields
         * directly instead, which code inside the enclosing class is allowed to do.
         */
        public boolean isSuccess() {
            return success;
        }

        public String getFailureReason() {
            return failureReason;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public long getNumFilesToProcess() {
            return numFilesToProcess;
        }

        public long getNumFilesProcessed() {
            return numFilesProcessed;
        }

        public String getBytesToProcess() {
            return bytesToProcess;
        }

        public String getBytesProcessed() {
            return bytesProcessed;
        }
    }

    /**
     * Starts a seal, can block until it finishes while printing progress, and shows the seal
     * status.
     */
    @CommandLine.Command(name = "seal", description = "Seals the NFS dataset.")
    public static class SealNfsDataset
            extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<DatasetSealStatus> {
        /**
         * Off by default, so without --wait the command returns right after starting the seal.
         */
        @CommandLine.Option(names = "--wait", description = "Waits until seal completes.")
        private boolean wait = false;

        public SealNfsDataset(String dsName, boolean wait) {
            this.dsName = dsName;
            this.wait = wait;
            this.applianceProfile = "DEFAULT";
        }

        public SealNfsDataset(String dsName, boolean wait, String applianceProfile) {
            this.dsName = dsName;
            this.wait = wait;
            this.applianceProfile = applianceProfile;
        }

        public SealNfsDataset() {

        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public DatasetSealStatus accept(XaCpClient client) throws Exception {
            DatasetSealStatus sealStatus = CommandProcessor.wrapXacpCmd(new Callable<DatasetSealStatus>() {
                @Override
                public DatasetSealStatus call() throws Exception {
                    display.info("Triggering seal on dataset, " + dsName);
                    display.info("This performs a pre-walk of the file system to check for invalid files "
                            + "before walking again to do the actual seal. This process can be time consuming "
                            + "depending on the size and number of files. Progress will be displayed once the "
                            + "pre-walk is done.");
                    // The seal is started before any status is read, so the status fetched next
                    // already reflects this request.
                    client.initiateDatasetSeal(dsName);

                    // This status is the return value when wait is false; with wait it is replaced
                    // by whatever waitForDatasetSealToComplete returns.
                    DatasetSealStatus sealStatus = client.getDatasetSealStatus(dsName);
                    if (wait) {
                        sealStatus = client.waitForDatasetSealToComplete(dsName,
                                new XaCpClient.DatasetSealProgressConsumer() {
                                    @Override
                                    public void accept(DatasetSealStatus sealStatus) {
                                        // For example, 3 of 10 files with both byte totals set
                                        // prints "Files processed : 3 / 10" followed by the two
                                        // best-fit byte strings, while a null or zero
                                        // bytesToProcess suppresses the whole line.
                                        if (sealStatus.getBytesToProcess() != null
                                                && sealStatus.getBytesToProcess() > 0
                                                && sealStatus.getNumFilesToProcess() != null
                                                && sealStatus.getNumFilesToProcess() > 0) {
                                            UserFriendlySealStatus status = new UserFriendlySealStatus(sealStatus);
                                            display.info(String.format("\nFiles processed : %d / %d\n"
                                                    + "Bytes processed : %s / %s",
                                                    status.numFilesProcessed, status.numFilesToProcess,
                                                    status.bytesProcessed, status.bytesToProcess));
                                        }
                                    }
                                });
                        // With wait set, the final status is tabulated here inside the callable,
                        // and the returned status is tabulated once more below.
                        display.tabulate(SEAL_STATUS_NAME, new UserFriendlySealStatus(sealStatus), false);
                    }
                    return sealStatus;
                }
            });

            if (sealStatus != null) {
                display.tabulate(SEAL_STATUS_NAME, new UserFriendlySealStatus(sealStatus), false);
            }
            // Without wait, the user is pointed at seal-status, because the table above shows only
            // the status read right after starting the seal.
            if (!wait) {
                display.info("Seal initiated. "
                        + "Use seal-status command to get progress.");
            }
            return sealStatus;
        }
    }

    /**
     * Reads the current seal status of the dataset once and shows it in display form, without
     * starting or waiting for anything.
     */
    @CommandLine.Command(name = "seal-status", description = "Retrieves the NFS dataset seal status.")
    public static class GetNfsDatasetSealStatus
            extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<DatasetSealStatus> {

        public GetNfsDatasetSealStatus(String dsName) {
            this.dsName = dsName;
            this.applianceProfile = "DEFAULT";
        }

        public GetNfsDatasetSealStatus(String dsName, String applianceProfile) {
            this.dsName = dsName;
            this.applianceProfile = applianceProfile;
        }

        public GetNfsDatasetSealStatus() {

        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public DatasetSealStatus accept(XaCpClient client) throws Exception {
            DatasetSealStatus sealStatus = CommandProcessor.wrapXacpCmd(new Callable<DatasetSealStatus>() {
                @Override
                public DatasetSealStatus call() throws Exception {
                    return client.getDatasetSealStatus(dsName);
                }
            });

            if (sealStatus != null) {
                display.tabulate(SEAL_STATUS_NAME, new UserFriendlySealStatus(sealStatus), false);
            }
            return sealStatus;
        }
    }

    /**
     * Downloads the seal manifest from the appliance and writes it line by line to the local file
     * given by --output-file.
     */
    @CommandLine.Command(name = "get-seal-manifest", description = "Retrieves the seal manifest for NFS dataset.")
    public static class GetNfsDatasetSealManifest
            extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<Void> {

        @CommandLine.Option(names = "--output-file", description = "File path where the manifest has to be " +
                "written.", required = true)
        private String outputFile;

        public GetNfsDatasetSealManifest() {

        }

        public GetNfsDatasetSealManifest(String dsName, String outputFile) {
            this.dsName = dsName;
            this.outputFile = outputFile;
            this.applianceProfile = "DEFAULT";
        }

        public GetNfsDatasetSealManifest(String dsName, String outputFile, String applianceProfile) {
            this.dsName = dsName;
            this.outputFile = outputFile;
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public Void accept(XaCpClient client) throws Exception {
            return CommandProcessor.wrapXacpCmd(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The parent directory is checked before any request is made, so a path whose
                    // parent does not exist fails without fetching the manifest.
                    Path outFileParent = Paths.get(outputFile).getParent();
                    // A bare file name has no parent and is written to the working directory
                    if (outFileParent != null && !outFileParent.toFile().exists()) {
                        throw new IllegalArgumentException("Path, " + outFileParent + ", does not exist");
                    }

                    display.info("Retrieving the seal manifest from the transfer appliance "
                            + "and writing it to " + outputFile + ". Duration of this operation "
                            + "depends on the size of the manifest which in turn is dependent on the number of files "
                            + "in the dataset");
                    // Try-with-resources closes the writer, reader and stream in reverse order of
                    // opening, also on failure. FileWriter creates or truncates the target, and
                    // both the reader and the writer use the platform default charset.
                    try (InputStream inputStream = client.getDatasetSealManifest(dsName);
                         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                         BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
                        String line;
                        // Copying by line rewrites each line ending with the platform separator
                        // from newLine. It also adds a separator after the last line even if the
                        // manifest did not end with one.
                        while ((line = reader.readLine()) != null) {
                            writer.write(line);
                            writer.newLine();
                        }
                    }
                    display.info("Dataset seal manifest written to " + outputFile);
                    return null;
                }
            });
        }
    }

    /**
     * Reopens a sealed dataset and shows its refreshed info; ActivateAfterReopen calls this only
     * when the state is Sealed.
     */
    @CommandLine.Command(name = "reopen", description = "Reopens a sealed NFS dataset.")
    public static class ReopenNfsDataset
            extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<NfsDatasetInfo> {
        public ReopenNfsDataset(String dsName) {
            this.dsName = dsName;
            this.applianceProfile = "DEFAULT";
        }

        public ReopenNfsDataset(String dsName, String applianceProfile) {
            this.dsName = dsName;
            this.applianceProfile = applianceProfile;
        }

        public ReopenNfsDataset() {

        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public NfsDatasetInfo accept(XaCpClient client) throws Exception {
            NfsDatasetInfo dsInfo = CommandProcessor.wrapXacpCmd(new Callable<NfsDatasetInfo>() {
                @Override
                public NfsDatasetInfo call() throws Exception {
                    display.info("Re-opening dataset, " + dsName);
                    // The reopen comes before the get, so the returned info shows the state after
                    // reopening.
                    client.reopenDataset(dsName);
                    return client.getNfsDatasetInfo(dsName);
                }
            });

            if (dsInfo != null) {
                display.tabulate(DATASET_INFO_NAME, dsInfo, false);
            }
            return dsInfo;
        }
    }

    /**
     * Makes sure the dataset is deactivated and then seals it, reusing the single-step commands on
     * the same client, so each step prints its own output.
     */
    @CommandLine.Command(name = "seal-after-deactivate", description = "Deactivates an activated NFS dataset and "
            + "triggers the seal.")
    public static class SealAfterDeactivate
            extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<NfsDatasetInfo> {
        public SealAfterDeactivate(String dsName, boolean wait) {
            this.dsName = dsName;
            this.wait = wait;
            this.applianceProfile = "DEFAULT";
        }

        public SealAfterDeactivate(String dsName, boolean wait, String applianceProfile) {
            this.dsName = dsName;
            this.wait = wait;
            this.applianceProfile = applianceProfile;
        }

        public SealAfterDeactivate() {

        }

        /**
         * Declared after the constructors, but field initializers run before constructor bodies,
         * so the values set by the constructors are kept.
         */
        @CommandLine.Option(names = "--wait", description = "Waits until seal completes.")
        private boolean wait = false;

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public NfsDatasetInfo accept(XaCpClient client) throws Exception {
            // The first show both prints the current info and supplies the state; a null result
            // ends the command with nothing else attempted.
            NfsDatasetInfo dsInfo = new ShowNfsDataset(dsName, applianceProfile).accept(client);
            if (dsInfo == null) {
                return null;
            }
            // Any state other than Inactive triggers deactivation, so this is not limited to an
            // Active dataset; an already Inactive dataset goes straight to the seal.
            if (dsInfo.getState() != NfsDatasetInfo.State.Inactive) {
                new DeactivateNfsDataset(dsName, applianceProfile).accept(client);
            } else {
                display.info("Dataset " + dsName + ", is already deactivated.");
            }
            // The seal runs in both branches and honors --wait; its returned status is not kept
            // here.
            new SealNfsDataset(dsName, wait, applianceProfile).accept(client);

            // A final show prints and returns the dataset info after sealing, and that info is the
            // command's result.
            return new ShowNfsDataset(dsName, applianceProfile).accept(client);
        }
    }

    /**
     * Reopens the dataset if it is sealed and then activates it, reusing the single-step commands
     * in order on one client.
     */
    @CommandLine.Command(name = "activate-after-reopen", description = "Reopens a sealed NFS dataset and activates it.")
    public static class ActivateAfterReopen
            extends NfsDatasetOps.CommandBase
            implements ClientConsumers.XacpClientConsumer<NfsDatasetInfo> {
        public ActivateAfterReopen(String dsName) {
            this.dsName = dsName;
            this.applianceProfile = "DEFAULT";
        }

        public ActivateAfterReopen(String dsName, String applianceProfile) {
            this.dsName = dsName;
            this.applianceProfile = applianceProfile;
        }

        public ActivateAfterReopen() {

        }

        @Override
        public void run() {
            CommandProcessor.processXacpConsumer(applianceProfile, this);
        }

        @Override
        public NfsDatasetInfo accept(XaCpClient client) throws Exception {
            // The initial show prints the current info and supplies the state to check; a null
            // result returns at once without reopening or activating.
            NfsDatasetInfo dsInfo = new ShowNfsDataset(dsName, applianceProfile).accept(client);
            if (dsInfo == null) {
                return null;
            }
            // Only Sealed triggers a reopen; any other state just prints a message and continues.
            if (dsInfo.getState() == NfsDatasetInfo.State.Sealed) {
                new ReopenNfsDataset(dsName, applianceProfile).accept(client);
            } else {
                display.info("Dataset " + dsName + ", is not in sealed state to reopen.");
            }

            // Activation is attempted in every case where the first show returned info, even when
            // the dataset was not sealed, and its refreshed info is the result.
            return new ActivateNfsDataset(dsName, applianceProfile).accept(client);
        }
    }
}
