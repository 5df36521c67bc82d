package com.oracle.pic.rhino.common.device.block;

import java.beans.ConstructorProperties;
import java.nio.file.Path;

/**
 * Terminology: Block Device Path is the device id of the disk of interest e.g.
 * /dev/nvme0n1 or /dev/sdb1. Identifier is the key of the entity used to find out the block device
 * path e.g. Disk serial number or scsi identifier of a volume.
 */
public class DeviceInfo {
    /**
     * All fields can change through the setters, and none is checked for null at construction or
     * when set.
     */
    private String identifier;
    private Path blockDevicePath;
    /**
     * A plain long with no range check, so zero or negative values are kept as given.
     */
    private long size;

    public String getIdentifier() {
        return identifier;
    }

    public Path getBlockDevicePath() {
        return blockDevicePath;
    }

    public long getSize() {
        return size;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setBlockDevicePath(Path blockDevicePath) {
        this.blockDevicePath = blockDevicePath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * ConstructorProperties names the arguments in order so bean and serialization tools can
     * rebuild the object through this constructor.
     */
    @ConstructorProperties({"identifier", "blockDevicePath", "size"})
    public DeviceInfo(String identifier,
                      Path blockDevicePath,
                      long size) {
        this.identifier = identifier;
        this.blockDevicePath = blockDevicePath;
        this.size = size;
    }
}
