/*
 * Prepares and inspects block devices for a transfer job by running external tools as child
 * processes. It reads a device's serial number from ATA identify or SCSI inquiry output, and finds
 * its iSCSI target name from the /dev/disk/by-path links. It also runs the BDTS prepare script to
 * verify, mount or locate devices. prepareDevice chains LUKS format, LUKS open, filesystem
 * creation and mount, and handleDeviceSubprocess checks each step's exit code. A failed step asks
 * the transfer device client to delete the device by job id and label, then throws, so later steps
 * never run. validateManifest separately checks a mounted filesystem against its generated
 * manifest.
 */
package com.oracle.pic.rhino.cli.utils;

import com.google.common.base.Strings;
import com.oracle.pic.rhino.common.cli.Display;
import com.oracle.pic.rhino.common.client.ITransferDeviceClient;
import com.oracle.pic.rhino.common.command.CommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;
import com.oracle.pic.rhino.metadata.ManifestVerifier;
import com.oracle.pic.rhino.metadata.SpecialFileConsumer;
import com.oracle.pic.rhino.metadata.config.PathConstants;
import com.oracle.pic.rhino.requests.DeleteTransferDeviceRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;

public class DeviceUtils {
    /**
     * These tool names are given to ProcessBuilder bare, so they are found on the PATH;
     * prepareDevice uses the ext4 tool for local disks and the XFS tool for iSCSI devices.
     */
    private static final String CRYPTSETUP_OEL = "cryptsetup";
    private static final String MKFS_OEL = "mkfs.ext4";
    private static final String MKFS_XFS = "mkfs.xfs";

    /**
     * Runs the prepare script's verify action from BDTS_ROOT, with the child's output shown on
     * this console; any nonzero exit becomes an exception, and success returns nothing.
     */
    public static void verifyDevice(String blockDevice) throws Exception {
        Process bdtsPrepare = new ProcessBuilder()
                .command(Constants.BDTS_PREPARE_SCRIPT, "-d", blockDevice, "verify")
                .directory(new File(Constants.BDTS_ROOT))
                .inheritIO()
                .start();

        if (0 != bdtsPrepare.waitFor()) {
            throw new Exception("unable to add device");
        }
    }

    // If the operation of fetching the serial number fails, an exception is thrown.
    public static String fetchSerialNumber(String blockDevice) throws Exception {
        // Stays null if no output line matches, so a zero exit with no serial line returns null
        // rather than throwing.
        String serialNumber = null;

        Process hdparm_process = new ProcessBuilder()
                .command("hdparm", "-I", blockDevice)
                .start();

        BufferedReader br = new BufferedReader(new InputStreamReader(hdparm_process.getInputStream()));
        String line;
        while((line = br.readLine()) != null) {
            // A line such as "Serial Number: ABC123" splits into "Serial", "Number:" and "ABC123",
            // so the third field is taken; if several lines match, the last one wins.
            String[] fields = line.trim().split("\\s+");
            if(fields.length >= 3 && fields[0].equalsIgnoreCase("serial")) {
                serialNumber = fields[2];
            }
        }

        // The output is drained before waiting for the exit code, and a nonzero exit throws even
        // if a serial was already parsed.
        if (0 != hdparm_process.waitFor()) {
            throw new Exception("failed to get serial number for device " + blockDevice);
        }

        return serialNumber;
    }
    // Uses the SG driver to query the device using the Inquiry command.
    // This can be used on iSCSI connected devices, where tools using the ATA SG driver won't work.
    // If the operation of fetching the serial number fails, an exception is thrown.
    public static String fetchSerialNumberViaInquiry(String blockDevice) throws Exception {
        String serialNumber = null;

        // Checks that sg_inq is on the PATH first, so a missing tool gets an install hint instead
        // of a failure to start the process.
        Process which_sg = new ProcessBuilder().command("which", "sg_inq").start();
        which_sg.waitFor();

        if(which_sg.exitValue() != 0) {
            throw new Exception("Cannot locate sg_inq. Please install sg3_utils " +
                                             "package before attempting this again.");
        }

        Process sginq_process = new ProcessBuilder()
                .command("sg_inq", "-e", "-p", "0x80", blockDevice)
                .start();

        BufferedReader br = new BufferedReader(new InputStreamReader(sginq_process.getInputStream()));
        String line;
        while((line = br.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            // Matches a line like "Unit serial number: ABC123"; contains() lets the third field be
            // "number:" with its colon, and the fourth field is returned, with the last matching
            // line winning.
            if(fields.length >= 4 && fields[0].toLowerCase().contains("unit") &&
                    fields[1].toLowerCase().contains("serial") &&
                    fields[2].toLowerCase().contains("number")) {
                serialNumber = fields[3];
            }
        }

        // As in fetchSerialNumber, null is returned when the run succeeds but no line matched.
        if (0 != sginq_process.waitFor()) {
            throw new Exception("failed to get serial number for device " + blockDevice);
        }

        return serialNumber;
    }

    // Returns a string with the associated iSCSI IQN, one of the devices in /dev/disk/by-path/iscsi*
    // is symbolically linked to the device, extract that IQN.
    // Since the demarcation between the iSCSI IQN and the LUN is ambiguous, we search for the span
    // "-iscsi-"
    // Returns null if the device is not an iSCSI device or no matching IQN is found.
    public static String fetchIscsiIQN(String blockDevice) throws Exception {
        // The device's own file name, e.g. "sdb" for "/dev/sdb", is what each by-path link target
        // is compared against.
        Path sdPath = Paths.get(blockDevice);
        String sdName = sdPath.getFileName().toString();

        // Collects the text before "-iscsi-" of every iSCSI by-path entry, whichever device it
        // links to, to detect targets spread over more than one address.
        HashSet<String> ipAddrs = new HashSet<>();
        String iscsiIQN = null;
        final String BYPATH = "/dev/disk/by-path";
        // see if we are using a local device
        if (Files.isDirectory(Paths.get(BYPATH))) {
            File devCheckDir = new File(BYPATH);

            for (String dev : devCheckDir.list()) {

                // make sure devPath is absolute
                Path devPath = Paths.get(BYPATH).resolve(dev);

                if (Files.isSymbolicLink(devPath)) {
                    // Link targets are reduced to letters only after removing "dev": "../../sdb1"
                    // gives "sdb1" and then "sdb", so partition links match the whole-disk name
                    // too.
                    String targetPath = Files.readSymbolicLink(devPath).getFileName().toString();
                    targetPath = targetPath.replaceAll("dev","");
                    targetPath = targetPath.replaceAll("[^a-zA-Z]","");

                    // The first link in directory order whose target matches decides: a non-iSCSI
                    // entry ends the method with null, while an iSCSI one just stops this first
                    // scan.
                    if (targetPath.equals(sdName)) {
                        if (!dev.contains("iscsi")) {
                            return null;
                        }
                        break;
                    }
                }
            }
            File directory = new File("/dev/disk/by-path");
            // Only entries with "iscsi" in the name are visited here, and the last one whose link
            // reduces to the device name sets the result.
            for (String f : directory.list()) {
                if (f.contains("iscsi")) {
                    ipAddrs.add(f.substring(0, f.indexOf("-iscsi-")));
                    Path fullPath = Paths.get(BYPATH).resolve(f);

                    if (Files.isSymbolicLink(fullPath)) {
                        String targetPath = Files.readSymbolicLink(fullPath).getFileName().toString();
                        targetPath = targetPath.replaceAll("dev","");
                        targetPath = targetPath.replaceAll("[^a-zA-Z]","");

                        if (targetPath.equals(sdName)) {
                            // For an entry named "ip-HOST:PORT-iscsi-TARGET-lun-0", the prefix
                            // "ip-HOST:PORT" was recorded above, and "TARGET", the text between
                            // "-iscsi-" and "-lun-", becomes the IQN.
                            iscsiIQN = f.substring(f.indexOf("-iscsi-") + "-iscsi-".length(), f.indexOf("-lun-"));
                        }
                    }
                }
            }
        }

        // More than one distinct address prefix only prints a warning listing them; the IQN found
        // is still returned.
        if (ipAddrs.size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("Not all IQNs were found on a common IP address.\n");
            sb.append("Be sure to review your configuration and ensure that all LUNs for the transfer job are\n");
            sb.append("on a single iSCSI device.\n");
            sb.append("The following IP addresses were found\n");
            for (String ipAddr: ipAddrs) {
                sb.append(ipAddr + "\n");
            }
            System.out.println(sb.toString());
        }

        return iscsiIQN;

    }
    // Determine the option needed to call cryptsetup format depending on the
    // version in a potentially brittle fashion.
    // We use the process builder to run "cryptsetup --version" and expect a
    // single line such as "cryptsetup 2.3.3".
    private static String getLuksTypeOption() {
        // Runs with no input through CommandExecutor; a nonzero status, a line count other than
        // one, or a line not shaped like "cryptsetup X.Y.Z" throws a RuntimeException.
        ProcessBuilder cryptVersionCmd = new ProcessBuilder().command(CRYPTSETUP_OEL, "--version");
        CommandExecutor cmdExecutor = new CommandExecutor();
        ProcessOutput output = cmdExecutor.execute(cryptVersionCmd, null);
        if (output.getStatusCode() != 0) {
            throw new RuntimeException(String.format(
                    "Command to get cryptsetup version failed with status code %s",
                    output.getStatusCode()
            ));
        }

        if (output.getOutputLines().size() != 1) {
            throw new RuntimeException("Expected only a single output line from cryptsetup version command");
        }


        String versionLine = output.getOutputLines().get(0);
        // Ensure our output is fully parseable.
        if (!versionLine.matches("cryptsetup\\s+\\d+\\.\\d+\\.\\d+")) {
            throw new RuntimeException("Unexpected version line format in " + versionLine);
        }

        String cryptVersion = versionLine.split("\\s+")[1].trim();
        int majorNum = Integer.parseInt(cryptVersion.split("\\.")[0]);

        // For "cryptsetup 2.3.3" the major number is 2, giving "luks1"; for "cryptsetup 1.7.5" it
        // is 1, giving "luks".
        return majorNum >= 2 ? "luks1" : "luks";

    }
    // if formatting fails, attempts clean up
    private static void cryptsetupFormat(ITransferDeviceClient client, String jobOcid, String deviceLabel,
                                         String blockDevice, char[] passphrase, boolean quiet) throws Exception {
        // We would like to format this device for LUKS version 1.

        String luksType = getLuksTypeOption();

        // A version lookup failure has already thrown by this point, without the device cleanup
        // that the later failures trigger.
        Process cryptsetup = null;
        // hard-coded parameters cipher type, key-size, hash, iteration time,
        //    force random, OPTIONAL type, device, key file (stdin)
        // Note: the type parameter is only passed for cryptsetup major version 2 or newer
        if (luksType.equals("luks1")) {
            // Only the "luks1" value is passed with --type; the "luks" branch omits the option.
            // The trailing "-" names standard input as the key file, which writeToSubprocessStdin
            // feeds.
            cryptsetup = new ProcessBuilder()
                    .command(CRYPTSETUP_OEL, "luksFormat", "-c", "aes-xts-plain64", "-s", "512", "-h", "sha512", "--iter-time", "2000", "--use-random", "--type", luksType, blockDevice, "-")
                    .start();
        } else {
            cryptsetup = new ProcessBuilder()
                    .command(CRYPTSETUP_OEL, "luksFormat", "-c", "aes-xts-plain64", "-s", "512", "-h", "sha512", "--iter-time", "2000", "--use-random", blockDevice, "-")
                    .start();
        }

        // The passphrase is written and stdin closed before handleDeviceSubprocess waits on the
        // exit code.
        writeToSubprocessStdin(cryptsetup, passphrase);

        String successMessage = "initialized device for encryption";
        String errorMessage = "encryption initialization failed";
        String exMessage =  "failed to add device";

        handleDeviceSubprocess(
                cryptsetup, client, jobOcid, deviceLabel, successMessage,
                errorMessage, exMessage, quiet
        );
    }

    // just the helper code for opening
    private static Process cryptsetupOpenHelper(String blockDevice, String serialNumber, char[] passphrase) throws Exception {
        // Names the opened mapping after the serial number, which prepareDevice later reaches as
        // /dev/mapper/<serial>; the passphrase goes in on stdin.
        Process cryptsetup = new ProcessBuilder()
                .command(CRYPTSETUP_OEL, "luksOpen", blockDevice, serialNumber)
                .start();

        writeToSubprocessStdin(cryptsetup, passphrase);
        return cryptsetup;
    }

    // if cryptsetup open fails, attempts clean up
    private static void cryptsetupOpen(ITransferDeviceClient client, String jobOcid, String deviceLabel,
                                        String blockDevice, String serialNumber, char[] passphrase, boolean quiet) throws Exception {
        Process cryptsetup = cryptsetupOpenHelper(blockDevice, serialNumber, passphrase);

        String successMessage = "set up device for encryption";
        String errorMessage = "encryption setup failed serial " + serialNumber;
        String exMessage = "failed to add device";
        // A failure here deletes the device from the job through the client and throws, as the
        // format step does.
        handleDeviceSubprocess(cryptsetup, client, jobOcid, deviceLabel,
                successMessage, errorMessage, exMessage, quiet);
    }

    // just make sure that the device cryptsetup opens and quit
    // no clean up is attempted
    public static void cryptsetupOpen(String blockDevice, String serialNumber, char[] passphrase,
                                       String exceptionMessage) throws Exception {
        // Unlike the private overload, a failure here only prints and throws the caller's message;
        // the device record is left in place.
        Process cryptsetup = cryptsetupOpenHelper(blockDevice, serialNumber, passphrase);
        if (0 == cryptsetup.waitFor()) {
            System.out.println("enabled cleartext read/write on device");
            return;
        }

        System.out.println("ERROR: => failed to enable cleartext read/write on device");
        throw new Exception(exceptionMessage);
    }

    private static void writeToSubprocessStdin(Process subprocess, char[] data) throws IOException {
        // write passphrase to cryptsetup process
        OutputStream subprocessStdin = subprocess.getOutputStream();
        // Closing the buffered writer at the end of the try also closes the process's stdin,
        // ending its input; no newline is appended to the data.
        try (OutputStreamWriter osWriter = new OutputStreamWriter(subprocessStdin);
             BufferedWriter writer = new BufferedWriter(osWriter)) {
            writer.write(data);
            writer.flush();
        }
    }

    public static void prepareDevice(ITransferDeviceClient client, String jobOcid, String deviceLabel,
                                     String blockDevice, String serialNumber, String iscsiIQN,
                                     char[] passphrase, boolean quiet) throws Exception {
        // Format must succeed before open, and open before mkfs, because the filesystem is built
        // on the mapping the open step creates; each step throws on failure, so later ones don't
        // run.
        cryptsetupFormat(client, jobOcid, deviceLabel, blockDevice, passphrase, quiet);
        cryptsetupOpen(client, jobOcid, deviceLabel, blockDevice, serialNumber, passphrase, quiet);

        // The same name cryptsetupOpen gave the mapping, so mkfs writes through the encryption
        // layer rather than to the raw device.
        String mappedEncryptedDevice = String.format("/dev/mapper/%s", serialNumber);

        String successMessage, errorMessage, exMessage;
        successMessage = "created filesystem";
        errorMessage = "filesystem creation failed";
        exMessage = "failed to add device";

        Process mkfs;

        // A null or empty IQN means a locally attached disk, which gets ext4 with an "orcdts_"
        // label; otherwise the device gets XFS with a "dts" label. For the label "ABC" these give
        // "orcdts_ABC" and "dtsABC".
        if(Strings.isNullOrEmpty(iscsiIQN)) {
            String mountLabel = String.format("%s%s", Constants.DEVICE_LABEL_PREFIX_HDD, deviceLabel);

            if (!quiet) System.out.println(String.format("creating ext4 filesystem on %s ...", mappedEncryptedDevice));

            // -q quiets mkfs.ext4 and -F forces creation without a prompt; the label is what the
            // mount step below is given.
            mkfs = new ProcessBuilder()
                    .command(MKFS_OEL, "-q", "-F", "-L", mountLabel, mappedEncryptedDevice)
                    .inheritIO()
                    .start();

            handleDeviceSubprocess(mkfs, client, jobOcid, deviceLabel, successMessage,
                    errorMessage, exMessage, quiet);

            // The mount action gets the raw device, the filesystem label and type, and the serial;
            // passing a null success message means no success line is printed for it.
            Process bdtsPrepare = new ProcessBuilder()
                    .command(Constants.BDTS_PREPARE_SCRIPT, "-d", blockDevice, "-m", mountLabel, "-t", "ext4", "-s", serialNumber, "mount")
                    .directory(new File(Constants.BDTS_ROOT))
                    .inheritIO()
                    .start();

            handleDeviceSubprocess(bdtsPrepare, client, jobOcid, deviceLabel, null,
                    "filesystem mount failed", "failed to add device", quiet);
        }
        else {
            String mountLabel = String.format("%s%s", Constants.DEVICE_LABEL_PREFIX_ISCSI, deviceLabel);

            if (!quiet) System.out.println(String.format("creating XFS filesystem on %s ...", mappedEncryptedDevice));

            // Same sequence as the ext4 branch, with mkfs.xfs taking lowercase -f to force
            // creation.
            mkfs = new ProcessBuilder()
                    .command(MKFS_XFS, "-q", "-f", "-L", mountLabel, mappedEncryptedDevice)
                    .inheritIO()
                    .start();

            handleDeviceSubprocess(mkfs, client, jobOcid, deviceLabel, successMessage,
                    errorMessage, exMessage, quiet);

            Process bdtsPrepare = new ProcessBuilder()
                    .command(Constants.BDTS_PREPARE_SCRIPT, "-d", blockDevice, "-m", mountLabel, "-t", "xfs", "-s", serialNumber, "mount")
                    .directory(new File(Constants.BDTS_ROOT))
                    .inheritIO()
                    .start();

            handleDeviceSubprocess(bdtsPrepare, client, jobOcid, deviceLabel, null,
                    "filesystem mount failed", "failed to add device", quiet);
        }

    }

    /**
     * Waits for the child to exit and owns the failure path of device preparation. On a nonzero
     * exit it prints the error and tries to delete the device from the job. It then throws
     * exceptionMessage whether or not the delete worked. On success it prints successMessage
     * unless that is null or quiet is set; errors print even when quiet.
     */
    private static void handleDeviceSubprocess(
            Process process,
            ITransferDeviceClient client,
            String jobOcid,
            String deviceLabel,
            String successMessage,
            String errorMessage,
            String exceptionMessage,
            boolean quiet
    ) throws Exception {
        if (0 == process.waitFor()) {
            if (null != successMessage && !quiet) {
                System.out.println(successMessage);
            }
        } else {
            System.out.println(String.format("=> %s", errorMessage));
            // A failed delete is only reported, so the caller receives the original step's
            // exception and not the delete error.
            try {
                client.deleteDevice(
                        DeleteTransferDeviceRequest.builder()
                                .id(jobOcid)
                                .transferDeviceLabel(deviceLabel)
                                .build()
                );
                System.out.println("ERROR: Deleted device " + deviceLabel);
            } catch (Exception e) {
                System.out.println("ERROR: Failed to delete unused device " + deviceLabel);
            }

            throw new Exception(exceptionMessage);
        }
    }

    public static String getMountpoint(String deviceLabel) throws Exception {
        // The mountpoint action is expected to print the mount path as its first stdout line; any
        // further lines are not read.
        Process bdts_prepare = new ProcessBuilder()
                .command(Constants.BDTS_PREPARE_SCRIPT, "-l", deviceLabel, "mountpoint")
                .directory(new File(Constants.BDTS_ROOT))
                .start();

        BufferedReader br = new BufferedReader(new InputStreamReader(bdts_prepare.getInputStream()));

        String mountpoint = br.readLine();

        // Exit status is checked before the null check, so a failing script gives the message
        // naming the label even if it printed nothing.
        if (0 != bdts_prepare.waitFor()) {
            throw new Exception("failed to get mountpoint; verify device " + deviceLabel + " is mounted");
        }
        if (mountpoint == null) {
            throw new Exception("failed to get mountpoint; verify device is mounted");
        }

        return mountpoint;
    }

    /**
     * A missing manifest, a manifest path that is not a regular file, special files, or content
     * out of sync with the manifest each return false with a printed reason instead of throwing;
     * verifier errors still propagate.
     */
    public static boolean validateManifest(File fsRoot) throws Exception {
        File manifestFile = new File(PathConstants.getManifest(fsRoot.toPath()).toString());
        if (!manifestFile.exists()) {
            new Display().error("No manifest has been generated for the filesystem");
            return false;
        } else if (!manifestFile.isFile()) {
            new Display().error(String.format("%s is not a valid manifest file", manifestFile.getAbsolutePath()));
            return false;
        }

        new Display().info("Scanning filesystem to validate manifest. If special files are encountered, they will be listed below.");
        // Each special file the scan meets is printed when found, before the count reported below.
        ManifestVerifier mfVerifier = new ManifestVerifier(fsRoot.toPath(), new SpecialFileConsumer() {
            @Override
            public void accept(Path path) {
                new Display().error("Special File : " + path);
            }
        });

        ManifestVerifier.ManifestStatus mfStatus = mfVerifier.verifyManifest();
        // Special files are checked before sync, so a filesystem with both problems reports only
        // the special files.
        if (mfStatus.getNumSpecialFiles() > 0) {
            new Display().error("Only regular files are allowed. Delete special files and re-generate manifest."
                    + "Num special files : " + mfStatus.getNumSpecialFiles());
            return false;
        } else if (!mfStatus.manifestInSync()) {
            new Display().error("Files have been modified since the last manifest generation. Re-generate manifest");
            new Display().info(mfStatus.toString());
            return false;
        }
        new Display().info("validated manifest");
        return true;
    }
}
