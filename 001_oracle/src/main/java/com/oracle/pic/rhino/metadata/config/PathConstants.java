/*
 * Builds every metadata location as a path under a hidden ".bulk_data_transfer" directory below a
 * given filesystem root. Each method resolves on top of another, so changing getHiddenMetaRoot or
 * getMetadataDir moves every path beneath it. For example, fsRoot /data gives
 * /data/.bulk_data_transfer/metadata/checkpoint.
 */
package com.oracle.pic.rhino.metadata.config;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Constants used for locations where metadata information is stored.
 *
 *
 */
public class PathConstants {
    public static Path getHiddenMetaRoot(Path fsRoot) {
        return fsRoot.resolve(".bulk_data_transfer");
    }

    public static Path getMetadataDir(Path fsRoot) {
        return getHiddenMetaRoot(fsRoot).resolve("metadata");
    }

    public static Path getManifestCheckpoint(Path fsRoot) {
        return getMetadataDir(fsRoot).resolve("checkpoint");
    }

    public static Path getManifest(Path fsRoot) {
        return getMetadataDir(fsRoot).resolve("manifest");
    }


    public static Path getMetadataUserCredsDir(Path fsRoot) {
        return getHiddenMetaRoot(fsRoot).resolve("user_credentials");
    }

    public static Path getMetadataUserCredsConfigFile(Path fsRoot) {
        return getMetadataUserCredsDir(fsRoot).resolve("config");
    }

    public static Path getMetadataUserCredsKeyFile(Path fsRoot) {
        return getMetadataUserCredsDir(fsRoot).resolve("keyfile.pem");
    }

    public static Path getMetadataJsonFilePath(Path fsRoot) {
        return getMetadataDir(fsRoot).resolve("metadata.json");
    }

    /**
     * Relative form of getMetadataUserCredsKeyFile, with the same three segments spelled out
     * again, so the two must be changed together.
     */
    public static Path getRelativeMetadataUserKeyFile() {
        return Paths.get(".bulk_data_transfer", "user_credentials", "keyfile.pem");
    }

    /**
     * Unlike the other paths, this one ignores the filesystem root and points into the user's home
     * directory.
     */
    public static Path getUploadUserConfigFile() {
        return Paths.get(USER_HOME, ".oci", "config_upload_user");
    }

    /**
     * Read once when the class is initialised, so later changes to the user.home property are not
     * seen.
     */
    private static final String USER_HOME = System.getProperty("user.home");
}
