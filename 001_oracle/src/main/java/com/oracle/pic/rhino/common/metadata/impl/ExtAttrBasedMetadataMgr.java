package com.oracle.pic.rhino.common.metadata.impl;

import com.oracle.pic.rhino.common.metadata.IMetadataMgr;
import com.oracle.pic.rhino.common.metadata.exceptions.IOFailure;
import com.oracle.pic.rhino.common.metadata.exceptions.MaxMetadataCountExceeded;
import com.oracle.pic.rhino.common.metadata.exceptions.MetadataNotFound;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores metadata associated with things like files/dirs in their extended attributes. This means that copying files
 * between locations won't work (as one would expect) since their metadata will be lost.
 *
 * <p>
 * @see UserDefinedFileAttributeView for more details.
 *
 */
public class ExtAttrBasedMetadataMgr implements IMetadataMgr {


    private final Logger log;
    private final Path metadataPath;
    private final String resourceId;

    /**
     * Test whether extended user attributes are supported by the given path.
     *
     * <p>
     * @param path  to test.
     * @return  true if supported, false otherwise.
     * @throws RuntimeException - if cannot retrieve any parent in the provided path to test.
     */
    public static boolean isSupported(Path path) {
        // Absolute and normalized so that getParent walks up through real ancestors. For example,
        // "x/../y/new" becomes "<cwd>/y/new", and a bare relative name still has parents to climb
        // to.
        Path pathToTest = path.toAbsolutePath().normalize();
        // Files.getFileStore needs an existing path, so the nearest existing ancestor is used. Its
        // store is taken as the one the path would live on.
        while (!Files.exists(pathToTest)) {
            // suppose that path is not already a dir, keep looking from the parent directory
            pathToTest = pathToTest.getParent();
            // A null parent means no ancestor exists, not even the root.
            if (pathToTest == null) {
                throw new RuntimeException(
                        String.format("Unable to find any parent directory in that path %s, that is present in the" +
                                " filesystem", path));
            }
        }
        FileStore fileStore;
        try {
            fileStore = Files.getFileStore(pathToTest);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to get backing file store for path, %s", pathToTest), ex);
        }
        // Support is only checked for the store as a whole, not for the individual path.
        return fileStore.supportsFileAttributeView(UserDefinedFileAttributeView.class);
    }

    /**
     * Construct a metadata manager that assumes that the underlying volume contain folder and file entries supports
     * extended user attributes (also known as user xattr), see "man getfattr").
     *
     * <p>
     * To create a metadata manager, try to create it for the provided path, if any failure occurs when accessing it
     * (IO error for example), throws an {@link IOFailure} exception. The underlying file system for this path must
     * support user extended attributes.
     *
     *<p>
     * For example, if you provide a file path, this constructor may throw {@link IOFailure}
     * if it cannot create or access that file or if its underlying file system doesn't support extended user
     * attributes.
     *
     * <p>
     * @param metadataPath location where extended attributes will be set.
     * @param resourceId identifier of the resource the metadata belongs to.
     */
    public ExtAttrBasedMetadataMgr(Path metadataPath, String resourceId) {
        this.log = LoggerFactory.getLogger(getClass() + "-" + resourceId);
        // Attributes need a file to attach to, so a missing path is created empty. An existing
        // path, whether file or directory, is used as it is.
        if (!Files.exists(metadataPath)) {
            try {
                Files.createFile(metadataPath);
            } catch (IOException ex) {
                throw new IOFailure(String.format("Failed to create metadata file, %s", metadataPath), ex);
            }
        }
        this.metadataPath = metadataPath;
        this.resourceId = resourceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized byte[] getMetadata(String metaKey) {
        // An absent key raises MetadataNotFound before any size lookup or read is tried.
        validateKeyPresent(metaKey);
        // The buffer is sized exactly to the stored value because array() returns the whole
        // backing array. A 5-byte value gives a 5-byte array, and an empty value gives an empty
        // array.
        int allocSize = getValueSize(metaKey);
        //Prepare buffer sized to the stored value.
        ByteBuffer value = ByteBuffer.allocate(allocSize);
        try {
            getAttrView().read(metaKey, value);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to read metadata for path = %s for key = %s", metadataPath,
                    metaKey), ex);
        }

        value.flip();
        return value.array();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setMetadata(String metaKey, byte[] metaValue) {
        validateKeyVal(metaKey, metaValue, resourceId);
        // The 256-key cap applies only to new keys. With 256 keys stored, overwriting one of them
        // succeeds, but adding a 257th distinct key throws.
        if (!isMetadataPresent(metaKey) && listMetadataKeys().size() >= 256) {
            throw new MaxMetadataCountExceeded(resourceId, 256);
        }
        log.info("Writing metadata for {}. key = {}", resourceId, metaKey);
        ByteBuffer byteBuffer = ByteBuffer.wrap(metaValue);
        try {
            getAttrView().write(metaKey, byteBuffer);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to write metadata for path = %s, for key = %s", metadataPath,
                    metaKey), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void deleteMetadata(String metaKey) {
        validateKeyPresent(metaKey);
        try {
            log.info("Deleting metadata for {}, for key, {}", resourceId, metaKey);
            getAttrView().delete(metaKey);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to delete metadata for path = %s, for key = %s", metadataPath,
                    metaKey), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Set<String> listMetadataKeys() {
        try {
            return new HashSet<>(getAttrView().list());
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to list metadata for path = %s", metadataPath), ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isMetadataPresent(String key) {
        // Every presence check lists all attributes, so get and delete each perform one extra
        // listing.
        return listMetadataKeys().contains(key);
    }

    /**
     * Get size in bytes of a given extended attribute.
     *
     * <p>
     * @param metaKey - metadata key.
     * @return  size in bytes that the key's associated value uses.
     * @throws IOFailure - if an I/O related error occurred.
     */
    private int getValueSize(String metaKey) {
        try {
            return getAttrView().size(metaKey);
        } catch (IOException ex) {
            throw new IOFailure(String.format("Failed to get value size for path = %s, for key = %s", metadataPath,
                    metaKey), ex);
        }
    }

    private void validateKeyPresent(String metaKey) {
        if (!isMetadataPresent(metaKey)) {
            throw new MetadataNotFound(resourceId, metaKey);
        }
    }

    /**
     * A fresh view is obtained on every call; it always refers to metadataPath.
     */
    private UserDefinedFileAttributeView getAttrView() {
        return Files.getFileAttributeView(metadataPath, UserDefinedFileAttributeView.class);
    }
}
