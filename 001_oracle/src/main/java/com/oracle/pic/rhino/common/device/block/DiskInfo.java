/*
 * Mutable value holder for a disk's serial number, its path and a size, with getters, setters and
 * an all-fields constructor. No field is validated, so any of them may hold null or any number.
 */
package com.oracle.pic.rhino.common.device.block;

import java.beans.ConstructorProperties;
import java.nio.file.Path;

public class DiskInfo {
    private String serialNumber;
    private Path diskPath;
    private long size;

    public String getSerialNumber() {
        return serialNumber;
    }

    public Path getDiskPath() {
        return diskPath;
    }

    public long getSize() {
        return size;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDiskPath(Path diskPath) {
        this.diskPath = diskPath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * These names tell bean-aware tools which property fills each constructor argument, in
     * declared order.
     */
    @ConstructorProperties({"serialNumber", "diskPath", "size"})
    public DiskInfo(String serialNumber,
                    Path diskPath,
                    long size) {
        this.serialNumber = serialNumber;
        this.diskPath = diskPath;
        this.size = size;
    }
}
