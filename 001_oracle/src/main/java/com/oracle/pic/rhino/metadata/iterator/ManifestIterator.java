/*
 * Contract for walking a manifest's entries. A caller runs init with the file first, then loops on
 * hasNext and next, and finally closes the iterator through AutoCloseable. Each step yields an
 * IterEntry holding a plain file entry, a multipart entry, or both.
 */
package com.oracle.pic.rhino.metadata.iterator;

import com.google.common.base.Optional;
import com.oracle.pic.rhino.metadata.model.FileManifest;

import java.io.File;

/**
 * Interface definition for manifest iterator
 *
 */
public interface ManifestIterator extends AutoCloseable {

    void init(File manifestFile);

    IterEntry next();

    boolean hasNext();

    /**
     * Callers should check getEntry().isPresent() and getMpEntry().isPresent() instead of assuming
     * which kind they got.
     */
    class IterEntry {
        private Optional<FileManifest.FileEntry> entry;
        private Optional<FileManifest.MultipartFileEntry> mpEntry;

        public IterEntry(FileManifest.FileEntry e, FileManifest.MultipartFileEntry mpe) {
            // fromNullable turns a null argument into an absent Optional, so neither getter ever
            // returns null.
            entry = Optional.fromNullable(e);
            mpEntry = Optional.fromNullable(mpe);
        }

        public IterEntry(FileManifest.FileEntry e) {
            this(e, null);
        }

        public IterEntry(FileManifest.MultipartFileEntry mpe) {
            this(null, mpe);
        }

        public Optional<FileManifest.FileEntry> getEntry() {
            return entry;
        }

        public Optional<FileManifest.MultipartFileEntry> getMpEntry() {
            return mpEntry;
        }
    }
}
