/*
 * Manages LUKS-encrypted block devices by running the cryptsetup tool and mount through the
 * injected ICommandExecutor, while mount checks and unmounting are delegated to IFileSystemOps.
 * The usual sequence is cryptsetupOpen, which creates /dev/mapper/<dmcryptName>, then
 * mountDmcryptDevice, then unmount and cryptsetupClose to undo them. Results are judged only by
 * exit status, and command output is ignored. Most failures surface as IllegalArgumentException. A
 * successful mount and every completed unmount are followed by a sleep of the configured number of
 * seconds.
 */
package com.oracle.pic.rhino.common.device.block;

import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;
import com.oracle.pic.rhino.common.device.fs.IFileSystemOps;
import com.oracle.pic.rhino.common.device.util.SleepUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class BlockDeviceOpsImpl implements IBlockDeviceOps {

    /**
     * The tool is named without a path, so it is found through the PATH of the started process.
     */
    private static final String CRYPTSETUP_OEL = "cryptsetup";

    private static final String COMMAND_MOUNT_UBUNTU = "/bin/mount";

    private static final String COMMAND_MOUNT = "/bin/mount";

    /**
     * Applied by the two-argument constructor.
     */
    private static final int MOUNT_WAIT_TIME_SECS_DEFAULT = 3;

    private static final String DEV_MAPPER_DIR = "/dev/mapper";

    private final IFileSystemOps fileSystemOps;

    private final ICommandExecutor commandExecutor;

    /**
     * Seconds slept after each successful mount and each unmount, passed straight to SleepUtils.
     */
    private final int mountWaitTimeSec;

    public BlockDeviceOpsImpl(IFileSystemOps fileSystemOps,
                              ICommandExecutor commandExecutor,
                              int mountWaitTimeSecs) {
        this.fileSystemOps = fileSystemOps;
        this.commandExecutor = commandExecutor;
        this.mountWaitTimeSec = mountWaitTimeSecs;
    }

    public BlockDeviceOpsImpl(IFileSystemOps fileSystemOps,
                              ICommandExecutor commandExecutor) {
        this(fileSystemOps, commandExecutor, MOUNT_WAIT_TIME_SECS_DEFAULT);
    }

    /**
     * @param blockDevice /dev/sdb1 or /dev/nvme0
     * @return true if the specified block device is encrypted
     */
    @Override
    public boolean isEncrypted(final Path blockDevice) {
        final List<String> cmdArgs = Arrays.asList(
                CRYPTSETUP_OEL, "isLuks", blockDevice.toString());
        final ProcessOutput processOutput = commandExecutor.execute(
                new ProcessBuilder(cmdArgs), null);
        // Exit status 0 from "cryptsetup isLuks <device>" means encrypted; any nonzero status
        // returns false.
        return processOutput.getStatusCode() == 0;
    }

    /**
     * @param dmcryptName myDevice-dmcrypt
     * @return true if the specified block device is encrypted and open
     */
    @Override
    public boolean isEncryptedAndOpen(final String dmcryptName) {
        final List<String> cmdArgs = Arrays.asList(
                CRYPTSETUP_OEL, "status", dmcryptName);
        final ProcessOutput processOutput = commandExecutor.execute(
                new ProcessBuilder(cmdArgs), null);
        // Exit status 0 from "cryptsetup status <name>" is taken to mean the mapping is open.
        return processOutput.getStatusCode() == 0;
    }

    /**
     * Opens a block device for decryption via luksOpen
     *
     * @param blockDevice reference or file to encrypted block device
     * @param label       user friendly LUKS label
     * @param dmcryptName device mapper "target" e.g. /dev/mapper/lvm00-crypt for mount
     * @param passphrase  used for decryption
     * @return false if technically already open
     */
    @Override
    public boolean cryptsetupOpen(Path blockDevice,
                                  final String label,
                                  final String dmcryptName,
                                  char[] passphrase) {
        final File deviceFile = blockDevice.toFile();
        // Preconditions are checked in order: the device file exists, it carries a LUKS header,
        // and the named mapping is not already open; only then is luksOpen run.
        if (!deviceFile.exists()) {
            throw new IllegalArgumentException(blockDevice + " does not exist");
        }
        if (!isEncrypted(blockDevice)) {
            throw new IllegalArgumentException(blockDevice + " is not configured for encryption");
        }
        // Only dmcryptName is checked here, not blockDevice.
        if (isEncryptedAndOpen(dmcryptName)) {
            return false;
        }

        final List<String> cmdArgs = Arrays.asList(CRYPTSETUP_OEL, "luksOpen",
                blockDevice.toString(), dmcryptName);
        // The passphrase is sent on stdin; CommandExecutor closes stdin after writing it, so
        // cryptsetup reads it as the complete input.
        final ProcessOutput processOutput = commandExecutor.execute(
                new ProcessBuilder(cmdArgs), new String(passphrase));
        if (processOutput.getStatusCode() != 0) {
            // The message includes the label, the mapping name and the exit code.
            final String msg = String.format(
                    "failed to open encrypted block device %s with %s %s [%d]; verify passphrase",
                    blockDevice.toString(), label, dmcryptName, processOutput.getStatusCode());
            throw new IllegalArgumentException(msg);
        }
        return true;
    }

    @Override
    public void cryptsetupClose(final String dmcryptName) {
        final List<String> cmdArgs = Arrays.asList(CRYPTSETUP_OEL, "close", dmcryptName);
        final ProcessOutput processOutput = commandExecutor.execute(
                new ProcessBuilder(cmdArgs), null);
        final int status = processOutput.getStatusCode();
        // status 0 and status 4 are both accepted
        if ((status != 0) && (status != 4)) {
            throw new IllegalArgumentException(String.format(
                    "failed to close dmcrypt device %s: error code %d", dmcryptName, status));
        }
    }

    @Override
    public void mount(final String mountType, final Path devicePath, final Path mountpointPath) {
        final String command;
        // The comparison is exact and case-sensitive, so "EXT4" is rejected; both supported types
        // resolve to the same binary path.
        if (mountType.equals(MOUNT_TYPE_EXT4)) {
            command = COMMAND_MOUNT;
        } else if (mountType.equals(MOUNT_TYPE_XFS)) {
            command = COMMAND_MOUNT_UBUNTU;
        } else {
            throw new IllegalArgumentException("internal error: unhandled mountType " + mountType);
        }
        // The mountpoint must already be a directory; it is not created here.
        if (!Files.isDirectory(mountpointPath)) {
            throw new IllegalArgumentException("Mountpoint directory " +
                    mountpointPath + " does not exist");
        }

        // The device is always mounted read-only; e.g. ("xfs", /dev/mapper/lvm00-crypt, /mnt/data)
        // runs "/bin/mount -t xfs -o ro /dev/mapper/lvm00-crypt /mnt/data".
        final List<String> cmdArgs = Arrays.asList(command, "-t", mountType, "-o", "ro",
                devicePath.toString(), mountpointPath.toString());
        final ProcessOutput processOutput = commandExecutor.execute(
                new ProcessBuilder(cmdArgs), null);
        if (processOutput.getStatusCode() != 0) {
            throw new IllegalArgumentException(String.format(
                    "failed to mount %s at %s [%d]", devicePath.toString(),
                    mountpointPath.toString(), processOutput.getStatusCode()));
        }
        // This sleep is reached only after exit status 0, because a failed mount throws first.
        SleepUtils.sleepSec(mountWaitTimeSec);
    }

    @Override
    public void mountDmcryptDevice(final String mountType, final String dmcryptName,
                            final Path mountpointPath) {
        // The name is resolved under /dev/mapper, e.g. "lvm00-crypt" becomes
        // /dev/mapper/lvm00-crypt, which is the path luksOpen creates for that name.
        final Path virtualDevicePath = Paths.get(DEV_MAPPER_DIR).resolve(dmcryptName);
        if (!virtualDevicePath.toFile().exists()) {
            throw new RuntimeException("Unable to mount dmcrypt virtual block device " +
                    virtualDevicePath.toAbsolutePath() + ": file does not exist");
        }
        mount(mountType, virtualDevicePath, mountpointPath);
    }

    @Override
    public boolean isMounted(final Path path) {
        return fileSystemOps.isMounted(path);
    }

    @Override
    public void unmount(final Path mountpoint) {
        fileSystemOps.unmount(mountpoint);
        // If fileSystemOps.unmount throws, this sleep is skipped.
        SleepUtils.sleepSec(mountWaitTimeSec);
    }

    @Override
    public Path getDevicePath(final Path deviceBasePath, final String devicePattern) {
        if (!Files.exists(deviceBasePath)) {
            throw new IllegalArgumentException("Device base path, " +
                    deviceBasePath + ", does not exist");
        }
        // This is expected to be one device path
        final List<Path> devicePaths = new ArrayList<>();
        // String.matches requires the whole entry name to match the regex, e.g. with entries "sda"
        // and "sda1" the pattern "sda" matches only "sda".
        for (final String fileName : deviceBasePath.toFile().list()) {
            if (fileName.matches(devicePattern)) {
                devicePaths.add(deviceBasePath.resolve(fileName));
            }
        }
        if (devicePaths.isEmpty()) {
            throw new IllegalArgumentException("No device matching " + devicePattern +
                    ", in " + deviceBasePath);
        }
        // Zero matches and more than one match both throw; e.g. pattern "sd.*" with entries sda
        // and sdb lists both paths in the message.
        if (devicePaths.size() > 1) {
            throw new IllegalArgumentException(
                    String.format("Multiple matching devices with pattern %s in directory %s: [%s]",
                            devicePattern, deviceBasePath.toAbsolutePath().toString(),
                            devicePaths.stream().map(Object::toString).collect(Collectors.joining(
                                    ","))));
        }
        // The result is the base directory joined with the entry name, so a symlink entry is
        // returned as the link and not its target.
        return devicePaths.get(0);
    }
}
