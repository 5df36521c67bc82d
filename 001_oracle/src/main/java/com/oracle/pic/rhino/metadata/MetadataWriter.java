/*
 * Builds a metadata JSON file under the manifest root and copies the upload user's credentials
 * next to it. process() checks that the required settings are present, fills the Metadata model's
 * multipart, manifest-file and object-storage sections from the two configurations, and writes
 * them as indented JSON after removing any older file. copyUserCredentialFiles() reads the user's
 * config with the SDK ConfigFileReader to find its key_file entry. It writes a rewritten copy of
 * the config through a temp file whose key_file points to a relative key path, then copies the key
 * file itself. Both public operations resolve their targets from manifestRoot, captured once in
 * the constructor.
 */
package com.oracle.pic.rhino.metadata;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.oracle.bmc.ConfigFileReader;
import com.oracle.pic.rhino.metadata.config.LogObscure;
import com.oracle.pic.rhino.metadata.config.ManifestConfiguration;
import com.oracle.pic.rhino.metadata.config.MetadataConfiguration;
import com.oracle.pic.rhino.metadata.config.PathConstants;
import com.oracle.pic.rhino.metadata.model.Metadata;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataWriter {

    private static final Logger LOG = LoggerFactory.getLogger(MetadataWriter.class);

    /**
     * Root for every output path here: the metadata JSON file, the credentials directory and both
     * copied credential files.
     */
    private final Path manifestRoot;
    private final ManifestConfiguration manifestConfig;
    private final MetadataConfiguration metadataConfig;

    public MetadataWriter(ManifestConfiguration manifestConfig,
                          MetadataConfiguration metadataConfig) {
        this.manifestConfig = manifestConfig;
        this.metadataConfig = metadataConfig;
        this.manifestRoot = manifestConfig.getManifestRoot();
    }

    /**
     * Construct a metadata json object and write it to disk.
     */
    public void process() throws Exception {

        // Only these five settings are required; the object name prefix and overwrite flag are
        // copied as they are, so a null prefix reaches the JSON unchecked.
        Preconditions.checkNotNull(metadataConfig.getDeviceLabel(), "device label cannot be null");
        Preconditions.checkNotNull(metadataConfig.getManifestGenerationStart(), "manifest gen start cannot be null");
        Preconditions.checkNotNull(metadataConfig.getManifestGenerationEnd(), "manifest gen end cannot be null");
        Preconditions.checkNotNull(metadataConfig.getUploadBucket(), "upload bucket cannot be null");
        Preconditions.checkNotNull(metadataConfig.getUploadSummaryObjectName(),
                                   "upload summary object name cannot be null");

        Metadata.Multipart multipart = new Metadata.Multipart();
        // Multipart sizes come from the manifest configuration, not the metadata configuration.
        multipart.setMinimumSize(manifestConfig.getMultipartThresholdMb());
        multipart.setPartSize(manifestConfig.getMultipartPartSizeMb());

        Metadata.ManifestFile manifestFile = new Metadata.ManifestFile();
        manifestFile.setGenerationStart(metadataConfig.getManifestGenerationStart());
        manifestFile.setGenerationEnd(metadataConfig.getManifestGenerationEnd());

        Metadata.ObjectStorage objectStorage = new Metadata.ObjectStorage();
        objectStorage.setBucketName(metadataConfig.getUploadBucket());
        objectStorage.setObjectNamePrefix(metadataConfig.getObjectNamePrefix());
        objectStorage.setOverwrite(metadataConfig.isOverwrite());
        objectStorage.setUploadSummaryObjectName(metadataConfig.getUploadSummaryObjectName());

        // Construct the metadata object
        Metadata metadata = new Metadata();
        metadata.setMultipart(multipart);
        metadata.setManifestFile(manifestFile);
        metadata.setObjectStorage(objectStorage);

        // Delete and recreate any existing metadata json file
        Path metadataJsonFilePath = PathConstants.getMetadataJsonFilePath(manifestRoot);
        File metadataJsonFile = metadataJsonFilePath.toFile();
        // A delete that fails throws before anything is written, so the old file is left in place
        // rather than half-replaced.
        if (metadataJsonFile.exists()) {
            LOG.info("Found metadata json file at path {}, will delete and re-create",
                     LogObscure.obscureCustomerData(metadataJsonFilePath.toString()));
            boolean success = metadataJsonFile.delete();
            if (!success) {
                throw new RuntimeException("Could not delete metadata json file at path: " +
                                          LogObscure.obscureCustomerData(metadataJsonFilePath.toString()));
            }
        }

        // Write out the metadata json file
        ObjectMapper mapper = new ObjectMapper();
        // The ObjectMapper writes the Metadata bean tree with indentation and creates the file,
        // but not its parent directory, which has to exist already.
        mapper.writerWithDefaultPrettyPrinter().writeValue(metadataJsonFile, metadata);
    }


    /**
     * Streams the config line by line into a new temp file, replacing the value of each line that
     * starts with key_file by the given path. Every other line is copied unchanged, and every
     * output line ends with a single newline. The caller owns the returned temp file and must move
     * or delete it.
     */
    private File updateConfigFile(Path uploadUserConfigFile, Path uploadUserKeyfile) {
        File tempConfigFile;
        try {
            tempConfigFile = File.createTempFile("BDTS_config", null);
            try (BufferedReader reader = new BufferedReader(new FileReader(uploadUserConfigFile.toString()))) {
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(tempConfigFile))) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("key_file")) {
                            final String[] fields = line.split("=");
                            // Splitting on '=' must give exactly two parts: "key_file=/a/b"
                            // passes, while "key_file=" (trailing empty part dropped, one field)
                            // or "key_file=a=b" (three fields) abort the copy.
                            if (fields.length != 2) {
                                throw new Exception("unable to parse config file " +
                                        LogObscure.obscureCustomerData(uploadUserConfigFile.toString()));
                            }
                            // The key text left of '=' is kept exactly, spaces included, so
                            // "key_file = /old" becomes "key_file =" followed by the new path.
                            writer.write(fields[0] + "=" + uploadUserKeyfile + "\n");
                        } else {
                            writer.write(line + "\n");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including the parse error above, turns into this one exception, and
            // the original cause is not attached.
            throw new RuntimeException("Failed to copy upload user config file");
        }
        return tempConfigFile;
    }

    /**
     * Copies the upload user's configuration file and keyfile into the metadata user credentials directory,
     * next to the metadata json file.
     *
     * The 'key_file' entry of the copied configuration file is rewritten to point to the copied keyfile.
     */
    public void copyUserCredentialFiles() {
        // Uses the default upload user config location from PathConstants.
        copyUserCredentialFiles(PathConstants.getUploadUserConfigFile());
    }

    /**
     * @param uploadUserConfigFile the upload user's configuration file to copy
     */
    public void copyUserCredentialFiles(Path uploadUserConfigFile) {
        File userCredDir = PathConstants.getMetadataUserCredsDir(manifestRoot).toFile();
        // mkdirs also creates missing parent directories, including the manifest root itself.
        if (!userCredDir.isDirectory()) {
            // create the directory if it does not exist yet
            if (!userCredDir.mkdirs()) {
                throw new RuntimeException("failed to create user credentials directory " +
                        LogObscure.obscureCustomerData(userCredDir.toString()));
            }
        }
        ConfigFileReader.ConfigFile config = null;
        try {
            // A read or parse failure is rethrown unchecked, so callers need not declare
            // IOException.
            config = ConfigFileReader.parse(uploadUserConfigFile.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        String keyfile = config.get("key_file");
        if (keyfile == null) {
            throw new RuntimeException("unable to find 'key_file' field in user credentials file " +
                    uploadUserConfigFile.toString());
        }
        // A relative key_file value is resolved against the process working directory when this
        // existence check runs and when the key file is copied.
        if (!new File(keyfile).exists()) {
            throw new RuntimeException("user credentials key file " + LogObscure.obscureCustomerData(keyfile)
                    + " does not exist");
        }
        Path uploadUserKeyfile = Paths.get(keyfile);
        Path userCredentialsConfigFile = PathConstants.getMetadataUserCredsConfigFile(manifestRoot);
        Path userCredentialsKeyFile = PathConstants.getMetadataUserCredsKeyFile(manifestRoot);
        // The copied config is given this relative path, not userCredentialsKeyFile, as its
        // key_file value.
        Path configFileKeyfile = PathConstants.getRelativeMetadataUserKeyFile();

        // copy the config file but first update its 'key_file' field to the relative
        // pathname of the copied keyfile
        final File tempConfigFile = updateConfigFile(uploadUserConfigFile, configFileKeyfile);
        try {
            // The config is moved into place before the key is copied, so if the key copy fails
            // the new config is already there. REPLACE_EXISTING lets a repeated run overwrite both
            // files.
            Files.move(tempConfigFile.toPath(),
                    userCredentialsConfigFile,
                    StandardCopyOption.REPLACE_EXISTING);

            Files.copy(uploadUserKeyfile,
                    userCredentialsKeyFile,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new RuntimeException("failed to copy user credentials config file or key file: "
                    + e.getMessage());
        } finally {
            // After a successful move the temp file is gone, so this only removes it when the move
            // failed. Errors while deleting are ignored so they do not replace the exception
            // already being thrown.
            if (Files.exists(tempConfigFile.toPath())) {
                try {
                    Files.delete(tempConfigFile.toPath());
                } catch (Exception e) {
                }
            }
        }
    }
}
