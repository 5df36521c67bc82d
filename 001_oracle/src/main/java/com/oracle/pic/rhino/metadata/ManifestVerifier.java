package com.oracle.pic.rhino.metadata;

import com.oracle.pic.rhino.metadata.config.PathConstants;
import com.oracle.pic.rhino.metadata.iterator.ManifestIterator;
import com.oracle.pic.rhino.metadata.iterator.ManifestIteratorRouter;
import com.oracle.pic.rhino.metadata.model.FileManifest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Verifies content of a file system against its manifest and reports number of
 *
 * <ul>
 *      <li>files added</li>
 *      <li>files deleted</li>
 *      <li>files modified</li>
 * </ul>
 *
 */
public class ManifestVerifier {

    private final Path fsRoot;
    /**
     * These counters and manifestStatus are never reset, so a second verifyManifest call on the
     * same instance adds to the first call's results.
     */
    private int numFilesInManifest;
    private int numFilesInFileSystem;
    private final ManifestStatus manifestStatus;
    private final SpecialFileConsumer spFileConsumer;

    /**
     * ManifestStatus is a container to hold final status information on manifest verification operation
     * It keeps track of following metrics-
     * 1) numFilesAdded
     * 2) numFilesDeleted
     * 3) numSpecialFiles
     * 4) numCorrectFiles
     */
    public static class ManifestStatus {
        private long numFilesAdded;
        private long numFilesDeleted;
        private long numFilesModified;
        private long numCorrectFiles;
        private long numSpecialFiles;

        public void specialFileDetected() {
            numSpecialFiles++;
        }

        public void filesAdded(long num) {
            numFilesAdded += num;
        }

        public void fileDeleted() {
            numFilesDeleted++;
        }

        public void fileModified() {
            numFilesModified++;
        }

        public void correctFile() {
            numCorrectFiles++;
        }

        public long getFilesAdded() {
            return numFilesAdded;
        }

        public long getNumCorrectFiles() {
            return numCorrectFiles;
        }

        public long getFilesDeleted() { return numFilesDeleted; }

        public long getFilesModified() { return numFilesModified; }

        public long getNumSpecialFiles() { return numSpecialFiles; }

        public String toString() {
            return String.format("%d added %d deleted %d modified", numFilesAdded, numFilesDeleted, numFilesModified);
        }

        /**
         * Special files and correct files do not affect the sync result.
         */
        public boolean manifestInSync() {
            return (getFilesAdded() == 0 && getFilesDeleted() == 0 && getFilesModified() == 0);
        }

    }

    /**
     * With no consumer, special files are only counted.
     */
    public ManifestVerifier(Path fsRoot) {
        this(fsRoot, null);
    }

    public ManifestVerifier(Path fsRoot, SpecialFileConsumer spFileConsumer) {
        this.fsRoot = fsRoot;
        manifestStatus = new ManifestStatus();
        this.spFileConsumer = spFileConsumer;
    }

    public ManifestStatus verifyManifest() {
        File manifestFile = PathConstants.getManifest(fsRoot).toFile();
        if (!manifestFile.exists()) {
            throw new RuntimeException("Manifest file not found at path: " + manifestFile.getAbsolutePath());
        }
        if (!manifestFile.isFile()) {
            throw new RuntimeException("expected manifest file at path: " + manifestFile.getAbsolutePath());
        }

        try (ManifestIteratorRouter mIter = new ManifestIteratorRouter()) {
            mIter.init(manifestFile);

            while (mIter.hasNext()) {
                ManifestIterator.IterEntry entry = mIter.next();
                FileManifest.FileEntry fe;

                //get FileEntry from IterEntry which can be either FileEntry or multipart ListItem
                if (entry.getEntry().isPresent()) {
                    fe = entry.getEntry().get();
                } else if (entry.getMpEntry().isPresent()) {
                    FileManifest.MultipartFileEntry mpe = entry.getMpEntry().get();
                    fe = mpe.getFileEntry();
                } else {
                    throw new RuntimeException("Manifest entry dees not match to regular or multi-part file entry");
                }

                numFilesInManifest++;

                //now, compare with entry in fileSystem to see if it has been MODIFIED or Exists or has been DELETED
                Path filePath = fsRoot.resolve(fe.getPath());
                if (Files.exists(filePath)) {
                    BasicFileAttributes fileAttr = Files.readAttributes(filePath, BasicFileAttributes.class);
                    // Modification is judged only by equal millisecond modification time and size;
                    // file contents are not hashed again.
                    if (fe.getLastModifiedTime() == fileAttr.lastModifiedTime().toMillis() &&
                        fe.getSize() == fileAttr.size()) {
                        manifestStatus.correctFile();
                    } else {
                        manifestStatus.fileModified();
                    }
                } else {
                    manifestStatus.fileDeleted();
                }
            }
        } catch (Exception ex) {
            // Any failure inside the loop is reported as this parse error, including an
            // unrecognized entry or an unreadable attribute.
            throw new RuntimeException("Could not parse manifest file: " + manifestFile.getAbsolutePath());
        }

        //at this point we have
        //1. the total number of files whose entry is present in manifest, numFilesInManifest
        //2. the total number of files whose entry present in manifest, but have been deleted from the file system, manifestStatus.numFilesDeleted

        //lets do one more traverse of filesystem to identify files added since manifest was created
        FsWalker fsWalker = new FsWalker(fsRoot, this::visitFile);
        // Counts only regular files. The hidden metadata root is skipped, so the manifest itself
        // is not counted.
        fsWalker.walk();

        //files not present in manifest:
        //files in filesystem - (files present in manifest - files deleted from local filesystem)
        manifestStatus.filesAdded(numFilesInFileSystem - (numFilesInManifest - manifestStatus.numFilesDeleted));

        return manifestStatus;
    }

    /**
     * Non-regular entries are counted as special and handed to the consumer instead of being
     * counted. Symbolic links fall here because the walk does not follow them.
     */
    private void visitFile(Path path, BasicFileAttributes attr) {
        if (!attr.isRegularFile()) {
            manifestStatus.specialFileDetected();
            if (spFileConsumer != null) {
                spFileConsumer.accept(path);
            }
            return;
        }
        numFilesInFileSystem++;
    }
}
