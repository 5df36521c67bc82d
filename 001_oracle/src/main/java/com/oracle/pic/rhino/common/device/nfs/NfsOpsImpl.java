/*
 * Carries out NFS work by running system commands through an injected command executor, and hands
 * mount checks and unmounting to a file-system ops object. mount builds a /bin/mount command with
 * soft, access-mode and read-size options and fails on a non-zero exit. showExports runs
 * showmount, skips blank lines and turns each remaining line into an Export through parseExport.
 * Every failure surfaces as a RuntimeException carrying the exit status or the offending line.
 */
package com.oracle.pic.rhino.common.device.nfs;

import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;
import com.oracle.pic.rhino.common.device.fs.IFileSystemOps;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NfsOpsImpl implements INfsOps {
    private static final String COMMAND_MOUNT_UBUNTU = "/bin/mount";
    private static final String COMMAND_MOUNT = "/bin/mount";
    public static final String COMMAND_SHOWMOUNT_UBUNTU = "/sbin/showmount";
    public static final String COMMAND_SHOWMOUNT = "/sbin/showmount";

    /**
     * Read size passed as the rsize mount option: 1024 * 1024 = 1048576 bytes.
     */
    private static final int MOUNT_OPTION_READ_SIZE_DEFAULT = 1024 * 1024;

    private final IFileSystemOps fileSystemOps;
    private final ICommandExecutor commandExecutor;
    /**
     * The constructor fixes this at the default, giving options such as soft,rw,rsize=1048576.
     */
    private final int mountOptionReadSize;

    public NfsOpsImpl(IFileSystemOps fileSystemOps, ICommandExecutor commandExecutor) {
        this.fileSystemOps = fileSystemOps;
        this.commandExecutor = commandExecutor;
        this.mountOptionReadSize = MOUNT_OPTION_READ_SIZE_DEFAULT;
    }

    @Override
    public void mount(String ipAddress, Path exportedPath, Path mountpointPath, boolean readWrite) {
        String mountTarget = String.format("%s:%s", ipAddress, exportedPath.toAbsolutePath());
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and the
        // options and paths are appended below.
        List<String> cmdArgs = new ArrayList<String>(Arrays.asList(
                COMMAND_MOUNT,
                "-t", "nfs",
                "-o"));

        String accessOption = readWrite ? "rw" : "ro";
        String options = String.format("soft,%s,rsize=%d", accessOption, mountOptionReadSize);
        cmdArgs.add(options);
        cmdArgs.add(mountTarget);
        cmdArgs.add(mountpointPath.toString());

        ProcessOutput processOutput = commandExecutor.execute(new ProcessBuilder(cmdArgs), null);
        if (processOutput.getStatusCode() != 0) {
            throw new RuntimeException(String.format("failed to mount %s at %s [%d]", mountTarget, mountpointPath.toString(), processOutput.getStatusCode()));
        }
    }

    @Override
    public boolean isMounted(Path path){
        return fileSystemOps.isMounted(path);
    }

    @Override
    public void unmount(Path mountpoint) {
        fileSystemOps.unmount(mountpoint);
    }

    private Export parseExport(String showmountLine) {
        String[] fields = showmountLine.split("\\s+");
        if (fields.length != 2) {
            throw new RuntimeException("invalidate showmount output line: " + showmountLine);
        }
        Path path;
        try {
            path = Paths.get(fields[0]);
        } catch (InvalidPathException ex) {
            throw new RuntimeException("failed to parse export path '" + fields[0] + "' : " + ex.getMessage(), ex);
        }
        String allowedTarget = fields[1];
        // A target of "*" lets every client mount, so no subnet parsing is done.
        if (allowedTarget.equals("*")) {
            return new Export(path);
        }
        String allowedIpSubnet = null;
        int allowedSubnetMaskLength = 0;
        String pattern = "(\\d+\\.\\d+\\.\\d+\\.\\d+)/(\\d+)";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher m = compiledPattern.matcher(allowedTarget);
        // find accepts the first dotted-quad/prefix match anywhere in the target; a hostname, or a
        // bare address without a /prefix, reaches the final throw.
        if (m.find()) {
            allowedIpSubnet = m.group(1);
            try {
                // The digits always match the pattern, so this fails only on int overflow, e.g. a
                // prefix of 99999999999.
                allowedSubnetMaskLength = Integer.parseInt(m.group(2));
            } catch (NumberFormatException ex) {
                throw new RuntimeException("failed to parse appliance export: " + showmountLine + " : " + ex.getMessage(), ex);
            }
            return new Export(path, allowedIpSubnet, allowedSubnetMaskLength);
        }
        throw new RuntimeException("failed to parse appliance export: " + showmountLine);
    }

    @Override
    public List<Export> showExports(String ipAddress) {
        // --no-headers asks showmount to omit its header line, which would otherwise fail the
        // two-field check in parseExport.
        ProcessBuilder processBuilder = new ProcessBuilder(COMMAND_SHOWMOUNT, "--no-headers", "-e", ipAddress);
        ProcessOutput processOutput = commandExecutor.execute(processBuilder, "");
        int statusCode = processOutput.getStatusCode();
        if (statusCode != 0) {
            throw new RuntimeException(String.format("failed to execute '%s --no-headers -e %s': [%d]", COMMAND_SHOWMOUNT, ipAddress, statusCode));
        }
        List<Export> exports = new ArrayList<>();
        for (String line : processOutput.getOutputLines()) {
            // Skipped because an empty string splits into one field, which parseExport would
            // reject.
            if (line.isEmpty()) {
                continue;
            }
            // One bad line aborts the whole listing, and no partial list is returned.
            exports.add(parseExport(line));
        }
        return exports;
    }
}
