package com.oracle.pic.rhino.common.device.block;

import java.nio.file.Path;

/**
 * Encapsulates block device commands
 */
public interface IBlockDeviceOps {

    /**
     * Allowed values for the mountType argument of mount and mountDmcryptDevice.
     * BlockDeviceOpsImpl rejects any other string with IllegalArgumentException and passes the
     * value unchanged to mount as the -t filesystem type.
     */
    String MOUNT_TYPE_EXT4 = "ext4";
    /**
     * In BlockDeviceOpsImpl both types run the same /bin/mount binary with the same read-only
     * option. Only the -t value differs.
     */
    String MOUNT_TYPE_XFS = "xfs";

    /**
     * @param blockDevice /dev/sdb1 or /dev/nvme0
     * @return true if the specified block device is encrypted
     */
    boolean isEncrypted(final Path blockDevice);

    /**
     * @param dmcryptName myDevice-dmcrypt
     * @return true if the specified block device is open
     */
    boolean isEncryptedAndOpen(final String dmcryptName);

    /**
     * Opens a block device for decryption via luksOpen
     *
     * @param blockDevice       reference or file to encrypted block device
     * @param label             user friendly LUKS label
     * @param dmcryptName       device mapper "target" e.g. /dev/mapper/lvm00-crypt for mount
     * @param passphrase        used for decryption
     * @return false if technically already open
     */
    boolean cryptsetupOpen(Path blockDevice,
                           final String label,
                           final String dmcryptName,
                           char[] passphrase);

    /**
     * Closes (removes) decrypted virtual device
     */
    void cryptsetupClose(final String dmcryptName);

    /**
     * @param mountType  "xfs" or "ext4"
     * @param devicePath full string of device path /dev/sda or /dev/mapper/myDevice-dmcrypt
     * @param mountpointPath directory to mount device
     * @throws IllegalArgumentException if mount fails for any reason
     */
    void mount(final String mountType, final Path devicePath, final Path mountpointPath);

    /**
     * Mounts a dmcrypt virtual device to a mountpoint directory
     *
     * @param mountType     "xfs" or "ext4"
     * @param dmcryptName   e.g. lvm00-dmcrypt
     * @param mountPointDir directory to mount device
     */
    void mountDmcryptDevice(final String mountType, final String dmcryptName, Path mountPointDir);

    /**
     * @param path path to check
     * @return true if dmcrypt virtual device is mounted
     */
    boolean isMounted(final Path path);

    /**
     * Removes virtual dmcrypt device from mountpoint
     */
    void unmount(final Path mountpoint);

    /**
     * Reads entries in the Device base path, e.g. /dev/disk/by-path,
     * and matches entries against matching pattern fragment
     *
     * @param deviceBasePath  directory of symbolic links to disk/volume block devices
     * @param devicePattern   string fragment to match device names
     * @return the single matching entry resolved against deviceBasePath
     */
    Path getDevicePath(final Path deviceBasePath, final String devicePattern);
}
