/*
 * Defines the "disk" command group of a picocli command-line tool, with one nested subcommand per
 * transfer-disk action. Each subcommand's run() passes itself and the inherited profile to
 * CommandProcessor, which calls back its accept method with service clients for jobs, devices and
 * packages, and for some commands with a second set of upload clients. Within a command, accept
 * checks state, runs local disk work through DeviceUtils or shell scripts, and updates the device
 * record through the service. The commands are used in order: create prepares a disk, manifest
 * writes the manifest, dry-run reads it, lock needs a Preparing disk whose manifest passes
 * validation and moves it to Ready, and unlock moves it back to Preparing. The shared MOCK_DEVICE
 * value lets create, lock and unlock skip local device work.
 */
package com.oracle.pic.rhino.cli.command;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.oracle.pic.rhino.cli.model.NewTransferDeviceDisplay;
import com.oracle.pic.rhino.cli.model.TransferDeviceDisplay;
import com.oracle.pic.rhino.cli.utils.DeviceUtils;
import com.oracle.pic.rhino.cli.utils.DispositionReport;
import com.oracle.pic.rhino.common.cli.ClientConsumers.CasperCcpClientConsumer;
import com.oracle.pic.rhino.common.cli.ClientConsumers.CcpClientConsumer;
import com.oracle.pic.rhino.common.cli.CommandProcessor;
import com.oracle.pic.rhino.common.cli.Display;
import com.oracle.pic.rhino.common.cli.MultipleCasperClients;
import com.oracle.pic.rhino.common.cli.utils.CliUtils;
import com.oracle.pic.rhino.common.cli.utils.ClientUtils;
import com.oracle.pic.rhino.common.client.CcpClientHolder;
import com.oracle.pic.rhino.common.client.ITransferDeviceClient;
import com.oracle.pic.rhino.common.command.CommandExecutor;
import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.device.block.BlockDeviceOpsImpl;
import com.oracle.pic.rhino.common.device.fs.FileSystemOpsImpl;
import com.oracle.pic.rhino.metadata.ManifestWriter;
import com.oracle.pic.rhino.metadata.MetadataWriter;
import com.oracle.pic.rhino.metadata.config.ManifestConfiguration;
import com.oracle.pic.rhino.metadata.config.MetadataConfiguration;
import com.oracle.pic.rhino.metadata.config.PathConstants;
import com.oracle.pic.rhino.model.AttachDevicesDetails;
import com.oracle.pic.rhino.model.CreateTransferDeviceDetails;
import com.oracle.pic.rhino.model.DetachDevicesDetails;
import com.oracle.pic.rhino.model.NewTransferDevice;
import com.oracle.pic.rhino.model.TransferDevice;
import com.oracle.pic.rhino.model.TransferJob;
import com.oracle.pic.rhino.model.UpdateTransferDeviceDetails;
import com.oracle.pic.rhino.requests.AttachDevicesToTransferPackageRequest;
import com.oracle.pic.rhino.requests.CreateTransferDeviceRequest;
import com.oracle.pic.rhino.requests.DeleteTransferDeviceRequest;
import com.oracle.pic.rhino.requests.DetachDevicesFromTransferPackageRequest;
import com.oracle.pic.rhino.requests.GetTransferDeviceRequest;
import com.oracle.pic.rhino.requests.GetTransferJobRequest;
import com.oracle.pic.rhino.requests.UpdateTransferDeviceRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Future;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Parent command; picocli sends the first argument to one of the listed subcommand classes, and
 * the parent's own run() only runs when no subcommand is named.
 */
@Command(name = "disk",
        description = "Transfer disk operations -  {disk <action> [options]}",
        subcommands = {
                TransferDeviceCommand.CreateTransferDevice.class,
                TransferDeviceCommand.ShowTransferDevice.class,
                TransferDeviceCommand.DeleteTransferDevice.class,
                TransferDeviceCommand.CancelTransferDevice.class,
                TransferDeviceCommand.AttachTransferDevice.class,
                TransferDeviceCommand.DetachTransferDevice.class,
                TransferDeviceCommand.LockTransferDevice.class,
                TransferDeviceCommand.UnlockTransferDevice.class,
                TransferDeviceCommand.CreateDeviceManifest.class,
                TransferDeviceCommand.TransferDeviceDryRun.class,
                TransferDeviceCommand.QueryTransferDevice.class
        })
public class TransferDeviceCommand implements Runnable {
    // Compared case-insensitively with --block-device, so "MOCK" and "Mock" also match. A match
    // skips device inspection and preparation in create, makes --filesystem-root required in lock,
    // and skips passphrase handling and mounting in unlock.
    private static final String MOCK_DEVICE = "mock";

    @Override
    public void run() {
        // With no subcommand given, the usage text for the whole group, including the subcommand
        // list, goes to standard output.
        CommandLine.usage(this, System.out);
    }

    // Registers a new disk with the service for a job and prepares the local block device, with up
    // to three yes/no prompts and a one-time display of the encryption passphrase.
    @Command(name = "create", description = "Creates a new transfer disk.")
    public static class CreateTransferDevice extends AbstractCommand implements CcpClientConsumer<NewTransferDevice> {
        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID.",
                required = true
        )
        private String jobId;

        @Option(
                names = "--block-device",
                description = "Block device.",
                required = true
        )
        private String blockDevice;

        /**
         * Read only on the mock path; on the real path the serial number is read from the device,
         * and a local variable of the same name hides this field.
         */
        @Option(
                names = "--serial-number",
                description = "Serial number. Optional.",
                hidden = true
        )
        private String serialNumber;

        /**
         * Read only on the mock path; on the real path a local variable of the same name, filled
         * from the device, hides this field, so the option has no effect there.
         */
        @Option(
                names = "--iscsi-IQN",
                description = "iscsi IQN (optional)",
                hidden = true
        )
        private String iscsiIQN;

        /**
         * When false, the user is asked to confirm before the service record is created, after the
         * iSCSI warning, and after the passphrase is shown.
         */
        @Option(
                names = "--no-prompt",
                description = "prompt user",
                hidden = true
        )
        private boolean noPrompt = false;

        /**
         * Hides the informational text, including the passphrase banner, and is passed on to
         * prepareDevice; the final table is still printed.
         */
        @Option(
                names = "--quiet",
                description = "run in quiescent mode",
                hidden = true
        )
        private boolean quiet = false;

        /**
         * Setters let code build and run the command without picocli parsing a command line; no
         * quiet setter exists, so quiet keeps its default of false on that route.
         */
        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setBlockDevice(String blockDevice) {
            this.blockDevice = blockDevice;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setIscsiIQN(String iscsiIQN) {
            this.iscsiIQN = iscsiIQN;
        }

        public void setNoPrompt(boolean noPrompt) {
            this.noPrompt = noPrompt;
        }

        /**
         * Hands this consumer to the processor, which supplies the client holder to accept; any
         * exception thrown by accept is the processor's to handle.
         */
        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        /**
         * Mock path: creates the record straight from the given serial number and IQN, with no
         * device checks or prompts. Real path: verifies the device, reads its IQN and serial
         * number, confirms, creates the record, shows the passphrase, confirms again, then
         * prepares the disk. The returned device holds the service-issued passphrase and label.
         */
        @Override
        public NewTransferDevice accept(CcpClientHolder rhinoClient) throws Exception {
            NewTransferDevice device;
            // The mock branch always returns or throws, so none of the device work below runs for
            // a mock device.
            if (blockDevice.equalsIgnoreCase(MOCK_DEVICE)) {
                if (serialNumber != null) {
                    // The job OCID goes in as the request id; the response carries the
                    // service-assigned label and passphrase.
                    device = rhinoClient.deviceClient.createDevice(
                            CreateTransferDeviceRequest.builder()
                                    .id(jobId)
                                    .createTransferDeviceDetails(CreateTransferDeviceDetails.builder()
                                            .serialNumber(serialNumber)
                                            .iscsiIQN(iscsiIQN)
                                            .build())
                                    .build()
                    ).getNewTransferDevice();

                    // Even on the mock path the passphrase is part of the printed table; the json
                    // flag from AbstractCommand is passed through to select the output form.
                    NewTransferDeviceDisplay deviceDisplay = new NewTransferDeviceDisplay.Builder()
                            .EncryptionPassphrase(device.getEncryptionPassphrase())
                            .iscsiIQN(device.getIscsiIQN())
                            .Label(device.getLabel())
                            .SerialNumber(device.getSerialNumber())
                            .Status(device.getLifecycleState().getValue())
                            .build();
                    (new Display()).tabulate("Transfer Disk", deviceDisplay, json);
                    return device;
                } else {
                    // Thrown before any service call, so a mock create without --serial-number
                    // leaves no record behind.
                    throw new Exception("Must provide serial number with mock device.");
                }
            }

            // Runs before any service call, so an exception here stops the command before a record
            // exists on the server.
            DeviceUtils.verifyDevice(blockDevice);
            // Hides the --iscsi-IQN field; from here on the IQN always comes from the device
            // itself.
            String iscsiIQN;
            try {
                iscsiIQN = DeviceUtils.fetchIscsiIQN(blockDevice);
            } catch (Exception e) {
                // Prints a readable explanation first, then throws a shorter message that keeps
                // the original exception as its cause.
                final StringBuilder sb = new StringBuilder();
                sb.append("\nAn error was encountered for block device ").append(blockDevice + ".\n");
                sb.append(e.toString() + "\n");
                sb.append("Please correct this before retrying this operation.");
                System.out.println(sb.toString());
                throw new Exception("Operation cancelled because of configuration error", e);
            }
            String serialNumber = null;
            // A null or empty IQN marks a local disk and uses fetchSerialNumber; any other value
            // marks an iSCSI device and uses the inquiry-based lookup. For example, an IQN of ""
            // takes the first branch.
            if (Strings.isNullOrEmpty(iscsiIQN)) {
                serialNumber = DeviceUtils.fetchSerialNumber(blockDevice);
            } else {
                System.out.println("An iSCSI device was discovered with an IQN of " + iscsiIQN);
                serialNumber = DeviceUtils.fetchSerialNumberViaInquiry(blockDevice);
            }
            // Only null is rejected here; the check still runs before the service call, so a
            // failed lookup creates no record.
            if (serialNumber == null) {
                throw new Exception("Unable to determine serial number for device " + blockDevice);
            }
            if (!quiet) {
                final StringBuilder sb = new StringBuilder();
                sb.append("\nWill prepare ").append(blockDevice).append("\n serial number ").append(serialNumber).append(" as an encrypted block device.");
                sb.append("\n=> Set up disk for encryption using cryptsetup.");
                sb.append("\n=> Create file system.");
                sb.append("\n=> Mount file system.\n");
                System.out.println(sb.toString());
            }
            // This first confirmation comes before the record is created, so declining leaves
            // nothing on the server.
            if (!noPrompt) {
                if (!CliUtils.promptYesNo("Continue?")) {
                    throw new Exception("Operation canceled.");
                }
            }
            // From this call on a device record exists for the job, identified by the label the
            // service returns.
            device = rhinoClient.deviceClient.createDevice(
                    CreateTransferDeviceRequest.builder()
                            .id(jobId)
                            .createTransferDeviceDetails(CreateTransferDeviceDetails.builder()
                                    .serialNumber(serialNumber)
                                    .iscsiIQN(iscsiIQN)
                                    .build())
                            .build()
            ).getNewTransferDevice();
            // The iSCSI warning is shown only when a non-empty IQN was read from the device, and
            // is printed even in quiet mode.
            if (!Strings.isNullOrEmpty(iscsiIQN)) {
                final StringBuilder sb = new StringBuilder();
                sb.append("\nWarning: The device ");
                sb.append(blockDevice);
                sb.append(" is attached to an iSCSI target IQN of");
                sb.append("\n" + iscsiIQN + "\n");
                sb.append("You should ensure that all iSCSI targets are part of this transfer package\n");
                sb.append("Failing to do so will cause the package to be rejected at the transfer site\n");
                System.out.println(sb.toString());
                if (!noPrompt) {
                    if (!CliUtils.promptYesNo("Continue?")) {
                        throw new Exception("Operation canceled.");
                    }
                }
            }
            // Held as a char array so it can be overwritten with zeros once prepareDevice has used
            // it.
            char[] passphrase = device.getEncryptionPassphrase().toCharArray();
            // The service-assigned label ties every later step together: the delete on decline,
            // prepareDevice, and the manifest command printed at the end.
            String deviceLabel = device.getLabel();
            String msg1 = " ---> IMPORTANT: RECORD THE ENCRYPTION PASSPHRASE: ";
            // This copies the passphrase one character at a time. It is printed as plain text, so
            // "abc" shows as "abc".
            char[] msg2 = new char[passphrase.length];
            for (int i = 0; i < passphrase.length; i++) {
                msg2[i] = passphrase[i];
            }
            String msg3 = " <---";
            // Quiet mode hides this banner, but the same passphrase still appears in the final
            // table built from the returned device.
            if (!quiet) {
                System.out.println("\n" + msg1 + new String(msg2) + msg3 + "\n");

                final StringBuilder sb = new StringBuilder();
                sb.append("\nThe passphrase cannot be retrieved again. It will be used to encrypt this disk");
                sb.append("\nand normally will not be needed again. However, if the system is restarted before");
                sb.append("\nall files are copied to the filesystem and the disk is then finalized through this");
                sb.append("\nCLI, you will need to provide the passphrase.\n");
                System.out.println(sb.toString());
            }
            // Declining here removes the new record by job id and label before cancelling, so an
            // unused disk is not left registered on the server.
            if (!noPrompt) {
                if (!CliUtils.promptYesNo("Continue?")) {
                    try {
                        // A failed delete is caught and reported, so the caller still sees
                        // "Operation canceled." rather than the delete error.
                        rhinoClient.deviceClient.deleteDevice(DeleteTransferDeviceRequest.builder()
                                .id(jobId)
                                .transferDeviceLabel(deviceLabel)
                                .build());
                        // Printed after a successful delete, marking that the operation ended
                        // without preparing the disk.
                        System.out.println("ERROR: Deleted disk " + deviceLabel);
                    } catch (Exception ex) {
                        System.out.println("ERROR: Failed to delete unused disk " + deviceLabel);
                    }
                    throw new Exception("Operation canceled.");
                }
            }
            // The label is shown here, before preparation starts, so the user has it even if the
            // long-running step fails.
            if (!quiet) {
                final StringBuilder sb = new StringBuilder();
                sb.append("\nThe disk label is ").append(deviceLabel);
                sb.append("\nDO NOT INTERRUPT THIS COMMAND WHILE THE DISK IS BEING PREPARED.");
                sb.append("\nThis can take several minutes ...\n");
                System.out.println(sb.toString());
            }
            // The user-facing text above announces encryption setup, file system creation and
            // mounting for this step; it receives the device client, job, label, device, serial
            // number, IQN, passphrase and quiet flag.
            DeviceUtils.prepareDevice(
                    rhinoClient.deviceClient, jobId, deviceLabel, blockDevice, serialNumber, iscsiIQN, passphrase, quiet);
            // Zeroes the working copy of the passphrase; this runs only after prepareDevice
            // returns normally.
            Arrays.fill(passphrase, (char) 0);
            if (!quiet) {
                final StringBuilder sb = new StringBuilder();
                sb.append("\nSuccessfully prepared the disk.");
                sb.append("\nYou can now copy files to the file system.");
                sb.append("\nAfter all files are copied, run this command to create the manifest:");
                sb.append("\n");
                // With job "J" and label "L" this prints the next step as: dts disk manifest
                // --job-id J --disk-label L [--object-name-prefix <object_name_prefix>].
                sb.append(String.format("\n  dts disk manifest --job-id %s --disk-label %s [--object-name-prefix <object_name_prefix>]\n", jobId, deviceLabel));
                System.out.println(sb.toString());
            }
            // Built from the device returned by createDevice, not from the local values, so the
            // table shows the serial number and IQN as the service recorded them.
            NewTransferDeviceDisplay deviceDisplay = new NewTransferDeviceDisplay.Builder()
                    .EncryptionPassphrase(device.getEncryptionPassphrase())
                    .SerialNumber(device.getSerialNumber())
                    .Label(device.getLabel())
                    .iscsiIQN(device.getIscsiIQN())
                    .Status(device.getLifecycleState().getValue())
                    .build();
            (new Display()).tabulate("Transfer Disk", deviceDisplay, json);
            return device;
        }
    }

    // Reads one disk record by job OCID and label and prints it as a table or JSON.
    @Command(name = "show", description = "Shows the transfer disk details.")
    public static class ShowTransferDevice extends AbstractCommand implements CcpClientConsumer<TransferDevice> {

        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID.",
                required = true
        )
        private String jobId;
        @Option(
                names = "--disk-label",
                description = "Transfer disk label.",
                required = true
        )
        private String deviceLabel;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setDeviceLabel(String deviceLabel) {
            this.deviceLabel = deviceLabel;
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        /**
         * The record is fetched, wrapped in TransferDeviceDisplay for printing, and returned to
         * the processor unchanged.
         */
        @Override
        public TransferDevice accept(CcpClientHolder rhinoClient) throws Exception {
            TransferDevice device = rhinoClient.deviceClient.getDeviceInfo(
                    GetTransferDeviceRequest.builder()
                            .id(jobId)
                            .transferDeviceLabel(deviceLabel)
                            .build()
            ).getTransferDevice();
            TransferDeviceDisplay deviceDisplay = new TransferDeviceDisplay(device);
            (new Display()).tabulate("Transfer Disk", deviceDisplay, json);
            return device;
        }
    }

    // Deletes a disk record on the service; no local device is touched.
    @Command(name = "delete", description = "Deletes the transfer disk.")
    public static class DeleteTransferDevice extends AbstractCommand implements CcpClientConsumer<Void> {

        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID",
                required = true
        )
        private String jobId;
        @Option(
                names = "--disk-label",
                description = "Transfer disk label.",
                required = true
        )
        private String deviceLabel;

        /**
         * No setters are defined here, so the options can only be filled by picocli parsing.
         */
        public DeleteTransferDevice() {
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            // Any service error propagates out of accept, so the confirmation line below prints
            // only after the delete returns.
            rhinoClient.deviceClient.deleteDevice(
                    DeleteTransferDeviceRequest.builder()
                            .id(jobId)
                            .transferDeviceLabel(deviceLabel)
                            .build()
            );
            System.out.println("Deleted Disk: " + deviceLabel);
            return null;
        }
    }

    // Marks a disk as cancelled on the service by updating its lifecycle state; the local device
    // is not touched.
    @Command(name = "cancel", description = "Cancels the transfer disk.")
    public static class CancelTransferDevice extends AbstractCommand implements CcpClientConsumer<Void> {

        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID",
                required = true
        )
        private String jobId;
        @Option(
                names = "--disk-label",
                description = "Transfer disk label.",
                required = true
        )
        private String deviceLabel;

        public CancelTransferDevice() {
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {

            // Cancel is expressed as an update of lifecycle state to Cancelled rather than as a
            // delete, so the record remains on the service.
            rhinoClient.deviceClient.updateTransferDevice(
                    UpdateTransferDeviceRequest.builder()
                            .id(jobId)
                            .transferDeviceLabel(deviceLabel)
                            .updateTransferDeviceDetails(UpdateTransferDeviceDetails.builder()
                                    .lifecycleState(UpdateTransferDeviceDetails.LifecycleState.Cancelled)
                                    .build())
                            .build()
            );
            System.out.println("Canceled Disk: " + deviceLabel);
            return null;
        }
    }

    // Attaches one disk to a transfer package through the package client.
    @Command(name = "attach", description = "Attaches the transfer disk to the transfer package.")
    public static class AttachTransferDevice extends AbstractCommand implements CcpClientConsumer<Void> {

        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID",
                required = true
        )
        private String jobId;
        @Option(
                names = "--package-label",
                description = "Transfer disk package label.",
                required = true
        )
        private String packageLabel;
        @Option(
                names = "--disk-label",
                description = "Transfer disk label.",
                required = true
        )
        private String deviceLabel;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setPackageLabel(String packageLabel) {
            this.packageLabel = packageLabel;
        }

        public void setDeviceLabel(String deviceLabel) {
            this.deviceLabel = deviceLabel;
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            // The request accepts a list of labels; this command always sends a one-element list
            // built from --disk-label.
            rhinoClient.packageClient.attachDevicesToTransferPackage(
                    AttachDevicesToTransferPackageRequest.builder()
                            .id(jobId)
                            .transferPackageLabel(packageLabel)
                            .attachDevicesDetails(AttachDevicesDetails.builder()
                                    .deviceLabels(Lists.newArrayList(deviceLabel))
                                    .build())
                            .build()
            );
            System.out.println("Attached disk: " + deviceLabel + " to package: " + packageLabel);
            return null;
        }
    }

    // Detaches one disk from a transfer package through the package client, mirroring attach.
    @Command(name = "detach", description = "Detaches the transfer disk from transfer package.")
    public static class DetachTransferDevice extends AbstractCommand implements CcpClientConsumer<Void> {

        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID.",
                required = true
        )
        private String jobId;
        @Option(
                names = "--package-label",
                description = "Transfer disk package label.",
                required = true
        )
        private String packageLabel;
        @Option(
                names = "--disk-label",
                description = "Transfer disk label.",
                required = true
        )
        private String deviceLabel;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setPackageLabel(String packageLabel) {
            this.packageLabel = packageLabel;
        }

        public void setDeviceLabel(String deviceLabel) {
            this.deviceLabel = deviceLabel;
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            // As with attach, exactly one label is sent, wrapped in a single-element list.
            rhinoClient.packageClient.detachDevicesFromTransferPackage(
                    DetachDevicesFromTransferPackageRequest.builder()
                            .id(jobId)
                            .transferPackageLabel(packageLabel)
                            .detachDevicesDetails(DetachDevicesDetails.builder()
                                    .deviceLabels(Lists.newArrayList(deviceLabel))
                                    .build())
                            .build()
            );
            System.out.println("Detached disk: " + deviceLabel + " from package: " + packageLabel);
            return null;
        }
    }

    // Writes upload metadata and credentials onto the disk's file system, checks upload
    // credentials, requires the Preparing state and a valid manifest, locks the real device with a
    // shell script, then sets the state to Ready.
    @Command(name = "lock", description = "Lock the transfer disk.")
    public static class LockTransferDevice extends AbstractCommand implements CasperCcpClientConsumer<TransferJob> {

        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID.",
                required = true
        )
        private String jobId;
        @Option(
                names = "--disk-label",
                description = "Transfer disk label.",
                required = true
        )
        private String deviceLabel;
        @Option(
                names = "--block-device",
                description = "Block device.",
                required = true
        )
        private String blockDevice;

        /**
         * Defaults to an empty string and is copied into the metadata configuration as the prefix
         * for uploaded object names.
         */
        @Option(
                names = "--object-name-prefix",
                description = "Object name prefix to use when uploading data.")
        private String objectNamePrefix = "";

        // optional options
        @Option(
                names = "--filesystem-root",
                description = "File system root.",
                hidden = true
        )
        private String fsRootPath;

        /**
         * When true, the call to validateUploadUserCredentials is skipped; the metadata and
         * credential files are still written.
         */
        @Option(
                names = "--skip-casper-check",
                description = "skip casper check",
                hidden = true
        )
        private boolean skipCasperCheck = false;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setDeviceLabel(String deviceLabel) {
            this.deviceLabel = deviceLabel;
        }

        public void setBlockDevice(String blockDevice) {
            this.blockDevice = blockDevice;
        }

        public void setSkipCasperCheck(boolean condition) {
            this.skipCasperCheck = condition;
        }

        public void setFsRootPath(String fsRootPath) {
            this.fsRootPath = fsRootPath;
        }

        /**
         * Uses the processor variant that also supplies the upload clients, which accept needs for
         * the credential file path and the credential check.
         */
        @Override
        public void run() {
            CommandProcessor.processCasperAndCcpClient(profile, this, false);
        }

        /**
         * The job is fetched first to get the upload bucket, then the device for its state and
         * upload log name; files are written before the state and manifest checks, and the service
         * state changes last.
         */
        @Override
        public TransferJob accept(MultipleCasperClients casperClients, CcpClientHolder rhinoClient) throws Exception {
            TransferJob job = rhinoClient.jobClient.getTransferJob(
                    GetTransferJobRequest.builder()
                            .id(jobId)
                            .build()
            ).getTransferJob();
            // A null job stops the command with the id in the message, for example "Invalid job Id
            // = abc".
            if (job == null) {
                throw new Exception(String.format("Invalid job Id = %s", jobId));
            }
            ITransferDeviceClient deviceClient = rhinoClient.deviceClient;
            TransferDevice device = deviceClient.getDeviceInfo(
                    GetTransferDeviceRequest.builder()
                            .id(jobId)
                            .transferDeviceLabel(deviceLabel)
                            .build()
            ).getTransferDevice();

            // Without --filesystem-root the mount point is looked up from the label; a mock device
            // has no mount point, so the root must be given. The derived value is stored in the
            // field, so a reused instance keeps it.
            if (fsRootPath == null) {
                if (blockDevice.equalsIgnoreCase(MOCK_DEVICE)) {
                    throw new RuntimeException("Must specify --filesystem-root when using 'mock' device");
                }
                fsRootPath = DeviceUtils.getMountpoint(deviceLabel);
            }
            File fsRoot = new File(fsRootPath);
            // isDirectory() is also false for a path that does not exist, so a missing mount point
            // fails here with its absolute path.
            if (!fsRoot.isDirectory()) {
                throw new Exception(fsRoot.getAbsolutePath() + " is not a valid directory.");
            }
            ManifestConfiguration mfCfg = new ManifestConfiguration(deviceLabel, fsRoot.toPath());

            (new Display()).info("Copying upload user credentials.");
            MetadataConfiguration mdCfg = new MetadataConfiguration();
            mdCfg.setDeviceLabel(deviceLabel);
            // Start and end are both set to the current time as Date.toString() text; no manifest
            // is generated by this command.
            mdCfg.setManifestGenerationStart(new Date().toString());
            mdCfg.setManifestGenerationEnd(new Date().toString());
            mdCfg.setObjectNamePrefix(objectNamePrefix);
            // Overwrite is set to false for the metadata written here.
            mdCfg.setOverwrite(false);
            // The upload summary object name comes from the device record and the bucket from the
            // job, tying the on-disk metadata to both service records.
            mdCfg.setUploadSummaryObjectName(device.getUploadStatusLogUri());
            mdCfg.setUploadBucket(job.getUploadBucketName());
            MetadataWriter mdWriter = new MetadataWriter(mfCfg, mdCfg);
            // Metadata is written before the credentials are copied; both steps run before the
            // credential check and the state check that follow.
            mdWriter.process();
            String uploadUserConfigFile = casperClients.uploadClient.getConfigFilePath();
            // The file path comes from the upload client supplied by the processor; the files
            // found there are copied onto the disk.
            mdWriter.copyUserCredentialFiles(Paths.get(uploadUserConfigFile));

            if (!skipCasperCheck) {
                ClientUtils.validateUploadUserCredentials(
                        job.getUploadBucketName(),
                        casperClients,
                        false);
            }

            // Only a Preparing disk can be locked; a Ready or Cancelled disk is rejected here,
            // before the script runs or the state changes.
            if (device.getLifecycleState() != TransferDevice.LifecycleState.Preparing) {
                throw new Exception("Disk is not in Preparing state.");
            }

            // A false result from manifest validation stops the command before the device is
            // locked or the state changes.
            if (!DeviceUtils.validateManifest(fsRoot)) {
                throw new Exception("Failed to lock the disk.");
            }
            if (!blockDevice.equalsIgnoreCase(MOCK_DEVICE)) {
                // The script runs with its working directory fixed and inherits the console, so
                // its output appears directly to the user.
                Process bdts_prepare = new ProcessBuilder().
                        command("/opt/oracle/dts/scripts/bdts_prepare.sh",
                                "-d", blockDevice,
                                "-l", deviceLabel,
                                "lock").
                        directory(new File("/opt/oracle/dts")).
                        inheritIO().
                        start();
                // waitFor() blocks until the script ends; any non-zero exit code stops the command
                // before the service is told the disk is Ready.
                if (0 != bdts_prepare.waitFor()) {
                    throw new Exception("Unable to lock the disk.");
                }
            }
            // Ready is set only after the manifest passed and, for a real device, the lock script
            // exited with 0.
            deviceClient.updateTransferDevice(
                    UpdateTransferDeviceRequest.builder()
                            .id(jobId)
                            .transferDeviceLabel(deviceLabel)
                            .updateTransferDeviceDetails(UpdateTransferDeviceDetails.builder()
                                    .lifecycleState(UpdateTransferDeviceDetails.LifecycleState.Ready)
                                    .build())
                            .build()
            );
            System.out.println("Locked disk.");
            return null;
        }
    }

    // Opens the encrypted device with a passphrase, mounts it, and sets a Ready disk back to
    // Preparing so files can be changed again.
    @Command(name = "unlock", description = "Unlocks the transfer disk.")
    public static class UnlockTransferDevice extends AbstractCommand implements CcpClientConsumer<Void> {
        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID>",
                required = true)
        private String jobId;

        @Option(
                names = "--disk-label",
                description = "Transfer disk label",
                required = true
        )
        private String deviceLabel;

        @Option(
                names = "--block-device",
                description = "Block device.",
                required = true
        )
        private String blockDevice;

        // optional options
        @Option(
                names = "--encryption-passphrase-file",
                description = "Encryption passphrase file."
        )
        private String passphraseFilename;

        /**
         * Hidden option; when set it wins over --encryption-passphrase-file and the interactive
         * prompt.
         */
        @Option(
                names = "--encryption-passphrase",
                description = "Encryption passphrase.",
                hidden = true
        )
        private String encPassphrase;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setDeviceLabel(String deviceLabel) {
            this.deviceLabel = deviceLabel;
        }

        public void setBlockDevice(String blockDevice) {
            this.blockDevice = blockDevice;
        }

        public void setEncPassphrase(String encPassphrase) {
            this.encPassphrase = encPassphrase;
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        /**
         * The state is checked before any local work. For a real device the passphrase is taken
         * from the option, the file or a prompt, any open mapping is closed, the device is opened
         * and the mount script runs; the service state is then moved to Preparing if needed.
         */
        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            ITransferDeviceClient deviceClient = rhinoClient.deviceClient;
            TransferDevice device = deviceClient.getDeviceInfo(
                    GetTransferDeviceRequest.builder()
                            .id(jobId)
                            .transferDeviceLabel(deviceLabel)
                            .build()
            ).getTransferDevice();

            // Only Ready and Preparing are accepted; other states fail before any passphrase is
            // read.
            if ((device.getLifecycleState() != TransferDevice.LifecycleState.Ready) &&
                    (device.getLifecycleState() != TransferDevice.LifecycleState.Preparing)) {
                throw new Exception("Cannot unlock a disk that is not in PREPARING OR READY state.");
            }
            // A mock device skips passphrase handling and mounting entirely but still gets the
            // state update below.
            if (!blockDevice.equalsIgnoreCase(MOCK_DEVICE)) {
                char[] passphrase;
                // Order of precedence: hidden option, then passphrase file, then interactive
                // prompt.
                if (encPassphrase != null) {
                    passphrase = encPassphrase.toCharArray();
                } else if (passphraseFilename != null) {
                    // isFile() is false for a missing path and for a directory, so both fail with
                    // the "does not exist" message.
                    if (!(new File(passphraseFilename)).isFile()) {
                        throw new Exception(String.format("Encryption passphrase file %s does not exist.", passphraseFilename));
                    } else {
                        try (BufferedReader reader = new BufferedReader(new FileReader(passphraseFilename))) {
                            // Only the first line is used. An empty file makes readLine() return
                            // null, and the resulting exception is caught and reported as a read
                            // failure below.
                            passphrase = reader.readLine().toCharArray();
                        } catch (Exception e) {
                            throw new Exception(String.format("Unable to read passphrase from file %s: %s.", passphraseFilename, e.getMessage()));
                        }
                    }
                } else {
                    // A null result is treated as a user cancel: the command prints "Canceled."
                    // and returns with no mount and no state change.
                    passphrase = CliUtils.promptNoEcho("Encryption passphrase", 'q');
                    if (passphrase == null) {
                        System.out.println("Canceled.");
                        return null;
                    }
                }
                String serialNumber = device.getSerialNumber();
                String mountLabel;
                String fstype;
                // The IQN recorded on the service chooses the layout. For label "ABC" a local disk
                // uses mount label "orcdts_ABC" with ext4; an iSCSI disk uses "dtsABC" with xfs.
                if (Strings.isNullOrEmpty(device.getIscsiIQN())) {
                    // local encrypted
                    mountLabel = String.format("%s%s", "orcdts_", device.getLabel());
                    fstype = "ext4";
                } else {
                    // iscsi encrypted
                    mountLabel = String.format("%s%s", "dts", device.getLabel());
                    fstype = "xfs";
                }
                // The mapping name is the serial number, matching the name passed to
                // cryptsetupOpen; serial "S1" gives "/dev/mapper/S1".
                String mappedDevice = String.format("/dev/mapper/%s", serialNumber);
                // Runs before cryptsetupOpen so an already open mapping with the same name, and
                // its mount under /mnt/<mount label>, are released first.
                closeOpenLuks(mappedDevice, FileSystems.getDefault().getPath("/mnt", mountLabel));
                DeviceUtils.cryptsetupOpen(blockDevice, serialNumber, passphrase, "Failed to unlock disk.");

                // The mount script gets the device, label, mount label, file system type and
                // serial number; no working directory is set, so it runs in the CLI's current
                // directory.
                Process bdts_prepare = new ProcessBuilder()
                        .command("/opt/oracle/dts/scripts/bdts_prepare.sh",
                                "-d", blockDevice,
                                "-l", deviceLabel,
                                "-m", mountLabel,
                                "-t", fstype,
                                "-s", serialNumber,
                                "mount")
                        .inheritIO()
                        .start();
                // A non-zero exit stops the command before the state update, so a failed mount
                // leaves the disk's service state as it was.
                if (0 != bdts_prepare.waitFor()) {
                    throw new Exception("Failed to mount disk.");
                }
            }
            // A Ready disk is set back to Preparing; a disk already in Preparing is only
            // remounted, with no service call.
            if (device.getLifecycleState() != TransferDevice.LifecycleState.Preparing) {
                deviceClient.updateTransferDevice(
                        UpdateTransferDeviceRequest.builder()
                                .id(jobId)
                                .transferDeviceLabel(deviceLabel)
                                .updateTransferDeviceDetails(UpdateTransferDeviceDetails.builder()
                                        .lifecycleState(UpdateTransferDeviceDetails.LifecycleState.Preparing)
                                        .build())
                                .build()
                );
            }
            System.out.println("Unlocked and mounted disk.");
            return null;
        }

        /**
         * Creates fresh executor and operation objects on each call. If the mapping is encrypted
         * and open, the mount point is unmounted before the mapping is closed, because a mapping
         * still backing a mounted file system cannot be closed.
         */
        private void closeOpenLuks(String dmcryptName, Path mountPoint) {
            ICommandExecutor commandExecutor = new CommandExecutor();
            FileSystemOpsImpl fileSystemOps = new FileSystemOpsImpl(commandExecutor);
            BlockDeviceOpsImpl blockDeviceOps = new BlockDeviceOpsImpl(fileSystemOps, commandExecutor);

            if (blockDeviceOps.isEncryptedAndOpen(dmcryptName)) {
                System.out.println("Found luks open for the mapped device! Unmount and close luks before unlocking...");
                blockDeviceOps.unmount(mountPoint);
                blockDeviceOps.cryptsetupClose(dmcryptName);
            }
        }
    }

    // Builds the manifest for the files under the disk's file system root, using a thread pool
    // sized from the CPU count.
    @Command(name = "manifest", description = "Creates the manifest for the transfer disk.")
    public static class CreateDeviceManifest extends AbstractCommand implements CcpClientConsumer<Void> {
        // required options
        @Option(
                names = "--job-id",
                description = "Transfer job OCID",
                required = true
        )
        private String jobId;
        @Option(
                names = "--disk-label",
                description = "Transfer disk label.",
                required = true
        )
        private String deviceLabel;
        // optional options
        @Option(
                names = "--filesystem-root",
                description = "File system root."
        )
        private String fsRootPath;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setDeviceLabel(String deviceLabel) {
            this.deviceLabel = deviceLabel;
        }

        public void setFsRootPath(String fsRootPath) {
            this.fsRootPath = fsRootPath;
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public Void accept(CcpClientHolder client) throws Exception {
            // Same defaulting as lock, but with no mock check; the looked-up value is stored in
            // the field.
            if (fsRootPath == null) {
                fsRootPath = DeviceUtils.getMountpoint(deviceLabel);
            }
            File fsRoot = new File(fsRootPath);
            if (!fsRoot.isDirectory()) {
                throw new Exception(fsRoot.getAbsolutePath() + " is not a valid directory.");
            }
            // The job and device results are discarded; these calls matter only through any
            // exception they raise, which stops the command before the manifest is written.
            client.jobClient.getTransferJob(
                    GetTransferJobRequest.builder()
                            .id(jobId)
                            .build()
            ).getTransferJob();
            client.deviceClient.getDeviceInfo(
                    GetTransferDeviceRequest.builder()
                            .id(jobId)
                            .transferDeviceLabel(deviceLabel)
                            .build()
            ).getTransferDevice();
            ManifestConfiguration mfCfg = new ManifestConfiguration(deviceLabel, fsRoot.toPath());
            ManifestWriter mfWriter = new ManifestWriter(mfCfg);
            // Uses 80% of the processors, rounded down, with a floor of 2. For example 8 CPUs give
            // 6 threads, and 2 CPUs give 1.6, then 1, then 2.
            int threadPoolSize = Math.max(2, (int)((Runtime.getRuntime().availableProcessors()) * 0.8));
            Future<Void> future = mfWriter.createManifest(threadPoolSize);
            // Blocks until the manifest task finishes; a failure inside the task surfaces here as
            // an ExecutionException before close() is reached.
            future.get();
            mfWriter.close();
            return null;
        }
    }

    // Reads the existing manifest and writes a disposition report comparing it with the upload
    // bucket to a timestamped log file.
    @Command(name = "dry-run", description = "Dry-run for the transfer disk.")
    public static class TransferDeviceDryRun extends AbstractCommand implements CasperCcpClientConsumer<Void> {

        @Option(
                names = "--job-id",
                description = "Transfer job OCID.",
                required = true
        )
        private String jobId;

        @Option(
                names = "--disk-label",
                description = "Transfer disk label.",
                required = true
        )
        private String deviceLabel;

        public TransferDeviceDryRun() {
        }

        @Override
        public void run() {
            CommandProcessor.processCasperAndCcpClient(profile, this, false);
        }

        @Override
        public Void accept(MultipleCasperClients casperClients, CcpClientHolder rhinoClient) throws Exception {
            // No --filesystem-root option exists here, so the root always comes from the mount
            // point looked up for the label.
            File fsRoot = new File(DeviceUtils.getMountpoint(deviceLabel));
            if (!fsRoot.isDirectory()) {
                throw new Exception(fsRoot.getAbsolutePath() + " is not a valid directory.");
            }
            // The manifest location comes from PathConstants for this root; it must already exist,
            // so the manifest command has to run first.
            File manifestFile = new File(PathConstants.getManifest(fsRoot.toPath()).toString());
            if (!manifestFile.exists()) {
                throw new Exception("manifest file " + manifestFile.getAbsolutePath() + " does not exist.");
            }
            // Fetched only for the upload bucket name passed to the report.
            TransferJob job = rhinoClient.jobClient.getTransferJob(
                    GetTransferJobRequest.builder()
                            .id(jobId)
                            .build()
            ).getTransferJob();
            // "hh" is the 12-hour clock and the pattern has no AM/PM marker, so 14:05:09 renders
            // as "02-05-09".
            String timestampPattern = "yyyy-MM-dd_hh-mm-ss";
            // A fixed en-US locale keeps the digits and separators in the file name the same
            // whatever the system default locale is.
            Locale currentLocale = new Locale("en", "US");
            SimpleDateFormat formatter = new SimpleDateFormat(timestampPattern, currentLocale);
            String timestamp = formatter.format(new Date());
            // The file name joins the log directory, "dry_run_", the disk label, a dot and the
            // timestamp.
            String dispositionFileName = "/opt/oracle/dts/logs/dry_run_" + deviceLabel + "." + timestamp;
            System.out.println("Creating dry-run report" + dispositionFileName + " ...");
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(dispositionFileName))) {
                // The admin client serves both as the report's client and as the source of the
                // namespace; try-with-resources closes the writer even when the report fails.
                DispositionReport report = new DispositionReport(casperClients.adminClient, manifestFile, casperClients.adminClient.getNamespace(), job.getUploadBucketName(), writer);
                report.generateReport();
            } catch (Exception ex) {
                // Any failure while opening the file or building the report is rethrown with its
                // message and the original exception as cause.
                throw new Exception("Failed to create disposition file: " + ex.getMessage(), ex);
            }
            System.out.println("Created dry-run report at " + dispositionFileName);
            return null;
        }
    }

    // Lists the host's block devices through lsblk; it takes no options and, unlike the other
    // subcommands, uses no service client.
    @Command(name = "query", description = "Queries the transfer disk.")
    public static class QueryTransferDevice implements Runnable {

        public QueryTransferDevice() {
        }

        @Override
        public void run() {
            try {
                // lsblk prints the name, type, size, UUID, label and mount point columns straight
                // to the console through the inherited streams.
                Process bdtsPrepare = new ProcessBuilder()
                        .command("lsblk", "-o", "name,type,size,uuid,label,mountpoint")
                        .inheritIO()
                        .start();
                // A non-zero exit or a start failure only prints a message; no exception leaves
                // run(), so the command ends normally either way.
                if (0 != bdtsPrepare.waitFor()) {
                    System.out.println("Unable to query block devices.");
                }
            } catch (InterruptedException | IOException e) {
                System.out.println("Unable to query block devices " + e.getMessage());
            }
        }
    }
}
