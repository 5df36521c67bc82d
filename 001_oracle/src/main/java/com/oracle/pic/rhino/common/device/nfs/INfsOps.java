package com.oracle.pic.rhino.common.device.nfs;

import java.nio.file.Path;
import java.util.List;

/**
 * NFS operations. Mounting, checking and unmounting act on the local host, while showExports
 * queries a remote server by address.
 */
public interface INfsOps {
    /**
     * Mount an NFS export.
     *
     * @param ipAddress      IP address of the appliance.
     * @param exportedPath   the path to the exported location on the server.
     * @param mountpointPath the absolute path to the mountpoint on the client.
     * @param readWrite      mount the export in read-write mode.
     */
    void mount(String ipAddress, Path exportedPath, Path mountpointPath, boolean readWrite);

    /**
     * Determine if a local absolute path is mounted.
     *
     * @param path the local absolute path.
     * @return true if the directory is found to be mounted, false otherwise.
     */
    boolean isMounted(Path path);

    /**
     * Unmount a mountpoint.
     *
     * @param mountpoint the local mountpoint (absolute path) to unmount.
     */
    void unmount(Path mountpoint);

    /**
     * List the exports from NFS server (equivalent to showmount -e).
     *
     * @param nfsServer the NFS server.
     * @return the list of exports.
     */
    List<Export> showExports(String nfsServer);
}
