/*
 * Holds one NFS export entry: the exported server path and either an open-to-every-client flag or
 * one allowed IPv4 subnet with its prefix length. NfsOpsImpl.parseExport builds one from each
 * showmount line, and instances compare by value.
 */
package com.oracle.pic.rhino.common.device.nfs;

import java.nio.file.Path;
import java.util.Objects;

public class Export {
    private final Path exportedPath;
    /**
     * True when the export is open to every client; the world constructor then sets the subnet
     * fields to null and 0.
     */
    private final boolean world;
    private final String allowedClientSubnet;
    private final int allowedClientSubnetMaskLength;

    public Export(
            Path exportedPath,
            boolean world,
            String allowedClientSubnet,
            int allowedClientSubnetMaskLength) {
        this.exportedPath = exportedPath;
        this.world = world;
        this.allowedClientSubnet = allowedClientSubnet;
        this.allowedClientSubnetMaskLength = allowedClientSubnetMaskLength;
    }

    /**
     * Open-to-all export, as built for a showmount target of "*"; the subnet stays null and the
     * mask length stays 0.
     */
    public Export(Path exportedPath) {
        this(exportedPath, true, null, 0);
    }

    public Export(Path exportedPath, String allowedClientIpAddress, int allowedClientSubnetMaskLength) {
        this(exportedPath, false, allowedClientIpAddress, allowedClientSubnetMaskLength);
    }

    public boolean isExportedToWorld() {
        return world;
    }

    public Path getExportedPath() {
        return exportedPath;
    }

    public String getAllowedClientSubnet() {
        return allowedClientSubnet;
    }

    public int getAllowedClientSubnetMaskLength() {
        return allowedClientSubnetMaskLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Export export = (Export) o;
        // Compares all four fields, using null-tolerant checks for the path and the subnet, so a
        // world export and a subnet export on the same path are never equal.
        return Objects.equals(exportedPath, export.exportedPath) && world == export.world &&
                Objects.equals(allowedClientSubnet, export.allowedClientSubnet) &&
                allowedClientSubnetMaskLength == export.allowedClientSubnetMaskLength;
    }

    @Override
    public int hashCode() {
        return Objects.hash(exportedPath, world, allowedClientSubnet, allowedClientSubnetMaskLength);
    }

    @Override
    public String toString() {
        return "Export{" +
                "exportedPath=" + exportedPath +
                ", world=" + world +
                ", allowedClientIpAddress=" + allowedClientSubnet +
                ", allowedClientSubnetMaskLength=" + allowedClientSubnetMaskLength +
                '}';
    }
}
