/*
 * Describes an NFS mount as a value: the server IP address, the exported path, the local
 * mountpoint and whether it is read-write. Equality and hashing use all four fields, so two mounts
 * that differ only in access mode are distinct.
 */
package com.oracle.pic.rhino.common.device.nfs;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Immutable representation for an NFS mount point.
 */
public class Mount {
    /**
     * The fields are package-private and final, so same-package code can read them directly but
     * cannot reassign them after construction.
     */
    final String remoteIpAddress;
    final Path remotePath;
    final Path mountpoint;
    final boolean readWrite;

    public Mount(String remoteIpAddress, Path remotePath, Path mountpoint, boolean readWrite) {
        this.mountpoint = mountpoint;
        this.remoteIpAddress = remoteIpAddress;
        this.remotePath = remotePath;
        this.readWrite = readWrite;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public Path getRemotePath() {
        return remotePath;
    }

    public Path getMountpoint() {
        return mountpoint;
    }

    public boolean getReadWrite() {
        return readWrite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Mount mount = (Mount) o;
        // The null-tolerant comparison lets mounts with an unset address or unset paths still
        // compare equal to each other.
        return  Objects.equals(mountpoint, mount.mountpoint) &&
                Objects.equals(remoteIpAddress, mount.remoteIpAddress) &&
                Objects.equals(remotePath, mount.remotePath) &&
                readWrite == mount.readWrite;
    }

    @Override
    public int hashCode() {
        return Objects.hash(remoteIpAddress, remotePath, mountpoint, readWrite);
    }

    @Override
    public String toString() {
        return "Mount{" +
                ", destination=" + remoteIpAddress + ":" + remotePath +
                "mountDir=" + mountpoint +
                "readWrite=" + Boolean.toString(readWrite) +
                '}';
    }
}
