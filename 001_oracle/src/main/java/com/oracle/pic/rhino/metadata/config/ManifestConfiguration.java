/*
 * Holds the fixed settings for one manifest generation job: a name, the filesystem root, where
 * manifests go, and the multipart threshold and part size in bytes. The two shorter constructors
 * chain into the full one, so every instance is built in one place.
 */
package com.oracle.pic.rhino.metadata.config;

import java.nio.file.Path;

/**
 * Basic configuration for a manifest generation job.
 *
 *
 */
public class ManifestConfiguration {
    private final String name;
    private final Path fsRoot;
    private final Path manifestRoot;
    private final long multipartThreshold;
    private final long multipartPartSize;

    public ManifestConfiguration(String name, Path fsRoot) {
        // Both limits default to 1024*1024*1024 = 1,073,741,824 bytes (1 GiB); the trailing L
        // makes the last multiply a long.
        this(name, fsRoot, 1024 * 1024 * 1024L, 1024 *  1024  * 1024L);
    }

    public ManifestConfiguration(String name, Path fsRoot, long multipartThreshold,
                                 long multipartPartSize) {
        // With no separate manifest root given, manifests live under the filesystem root itself.
        this(name, fsRoot, multipartThreshold, multipartPartSize, fsRoot);
    }

    public ManifestConfiguration(String name, Path fsRoot, long multipartThreshold,
                                 long multipartPartSize, Path manifestRoot) {
        this.name = name;
        this.fsRoot = fsRoot;
        this.multipartThreshold = multipartThreshold;
        this.multipartPartSize = multipartPartSize;
        this.manifestRoot = manifestRoot;
    }

    public String getName() {
        return name;
    }

    public long getMultipartThreshold() {
        return multipartThreshold;
    }

    public long getMultipartPartSize() {
        return multipartPartSize;
    }

    public Path getFsRoot() {
        return fsRoot;
    }

    public long getMultipartThresholdMb() {
        // Integer division truncates: 1,073,741,824 bytes gives 1024, and anything under 1,048,576
        // bytes gives 0.
        return multipartThreshold / 1024 / 1024;
    }

    public long getMultipartPartSizeMb() {
        return multipartPartSize / 1024 / 1024;
    }

    public Path getManifestRoot() {
        return manifestRoot;
    }
}
