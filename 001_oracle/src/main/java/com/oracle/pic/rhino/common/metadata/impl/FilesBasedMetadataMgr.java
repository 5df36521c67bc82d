package com.oracle.pic.rhino.common.metadata.impl;

import com.oracle.pic.rhino.common.metadata.IMetadataMgr;
import com.oracle.pic.rhino.common.metadata.exceptions.IOFailure;
import com.oracle.pic.rhino.common.metadata.exceptions.MaxMetadataCountExceeded;
import com.oracle.pic.rhino.common.metadata.exceptions.MetadataNotFound;
import com.oracle.pic.rhino.common.metadata.exceptions.PathNotDirectory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores metadata associated with resources as simple files within a metadata directory. This implementation allows to
 * support any POSIX compatible or not filesystems for which extended user attributes or alternate metadata storage is
 * not available. So there is no particular need to lock file system paths while operating on its metadata as no locks
 * sharing are performed on the given directory ({@code metadataDir}).
 *
 * <p>
 * This implementation allows to safely pack up the metadata dir and store it elsewhere, for example in a tarball.
 */
public class FilesBasedMetadataMgr implements IMetadataMgr {

    private final Path metadataDir;
    private final String resourceId;
    private final Path metadataTempDir;
    private final Logger log;

    /**
     * Constructs a metadata manager based on Files. If metadata directory path exists, it must be a directory.
     * <p>
     * @param metadataDir - where metadata will be stored.
     * @param resourceId identifier of the resource the metadata belongs to.
     * @throws PathNotDirectory - if the {@code metadataDir} is not a directory.
     */
    public FilesBasedMetadataMgr(Path metadataDir, String resourceId) {
        // A missing directory is accepted here and created by init.
        if (Files.exists(metadataDir) && !Files.isDirectory(metadataDir)) {
            throw new PathNotDirectory(metadataDir);
        }
        this.metadataDir = metadataDir;
        this.resourceId = resourceId;
        // The temp dir sits inside metadataDir so the move in setMetadata stays on one filesystem,
        // which ATOMIC_MOVE requires. Because it is a directory, listMetadataKeys never reports it
        // as a key.
        this.metadataTempDir = metadataDir.resolve("tmp");
        this.log = LoggerFactory.getLogger(getClass().getName() + "-" + resourceId);
        init();
    }

    /**
     * Initialize the metadata manager prior to its usage.
     *
     * <p>
     * If the metadata dir not exist, create it. Then, to start with clean state, wipe out any
     * previous temp dirs. This is considered safe as the use of the temp dir is limited in time and
     * since this metadata manager is not designed for multiprocess usage.
     */
    private void init() {
        try {
            if (!Files.exists(metadataDir)) {
                Files.createDirectories(metadataDir);
            }
            // This clears leftovers of interrupted writes. An absent temp dir is not an error. It
            // must run before createDirectory, which fails if the directory already exists.
            FileUtils.deleteDirectory(metadataTempDir.toFile());
            Files.createDirectory(metadataTempDir);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to initialize metadata manager for %s", resourceId), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setMetadata(String key, byte[] value) {
        validateKeyVal(key, value, resourceId);
        // Same cap rule as the other managers: replacing an existing key is allowed even at 256
        // keys.
        if (!isMetadataPresent(key) && listMetadataKeys().size() >= 256) {
            throw new MaxMetadataCountExceeded(resourceId, 256);
        }
        Path metadataTempFile = metadataTempDir.resolve(key);
        Path metadataFile = metadataDir.resolve(key);
        log.info("Writing metadata for {}. key = {}", resourceId, key);
        try {
            // The value is written to a temp file and then renamed, so a reader never sees a
            // partly written value. REPLACE_EXISTING lets an existing key be overwritten. If the
            // filesystem cannot move atomically, the move throws and is reported as IOFailure.
            Files.write(metadataTempFile, value);
            Files.move(metadataTempFile, metadataFile, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to store metadata for %s, for key, %s", resourceId, key), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized byte[] getMetadata(String key) {
        validateMetadataPresent(key);
        Path metadataFile = metadataDir.resolve(key);
        try {
            return Files.readAllBytes(metadataFile);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to read metadata value for %s, for key, %s", resourceId, key), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void deleteMetadata(String key) {
        validateMetadataPresent(key);
        log.info("Deleting metadata for {}, for key, {}", resourceId, key);

        Path metadataFile = metadataDir.resolve(key);
        try {
            Files.delete(metadataFile);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to delete metadata for %s, for key %s", resourceId, key), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Set<String> listMetadataKeys() {
        Set<String> metadataKeys = new HashSet<>();
        // Subdirectories, including tmp, are never counted as keys.
        Predicate<Path> noDirPredicate = (path) -> !Files.isDirectory(path);
        //No other than filename since we are listing metadata only (not metadata files located in sub-dirs)
        Function<Path, String> pathToFilenameMapper = (path) -> path.getFileName().toString();
        // try-with-resources closes the directory stream, which Files.list keeps open.
        try (Stream<Path> paths = Files.list(metadataDir)) {
            paths
                            .filter(noDirPredicate)
                            .map(pathToFilenameMapper)
                            .forEach(metadataKeys::add);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to retrieve metadata keys list for %s", resourceId), ex);
        }
        return metadataKeys;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isMetadataPresent(String key) {
        // A key counts as present if a path with that name exists and is not a directory, matching
        // listMetadataKeys.
        Path metadataFile = metadataDir.resolve(key);
        return Files.exists(metadataFile) && !Files.isDirectory(metadataFile);
    }

    private void validateMetadataPresent(String key) {
        if (!isMetadataPresent(key)) {
            throw new MetadataNotFound(resourceId, key);
        }
    }
}
