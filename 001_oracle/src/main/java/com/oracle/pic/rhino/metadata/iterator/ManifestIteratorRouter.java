/*
 * Picks the manifest reader from the file's first line. A manifest starting with "VERSION V2" goes
 * to StreamingManifestIterator, and anything else to OldManifestIterator. hasNext, next and close
 * are then delegated to the chosen reader. init must run first, because inner stays null until
 * then.
 */
package com.oracle.pic.rhino.metadata.iterator;

import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ManifestIteratorRouter implements ManifestIterator {
    private ManifestIterator inner;

    public ManifestIteratorRouter() {
    }

    @Override
    public void init(File manifestFile) {
        // Any failure, including a missing file found while peeking, is rethrown as a
        // RuntimeException, and inner may be left unset.
        try {
            if (isNewFormat(manifestFile)) {
                this.inner = new StreamingManifestIterator();
                inner.init(manifestFile);
            } else {
                this.inner = new OldManifestIterator();
                inner.init(manifestFile);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Opens the file only to read its first line and closes it again. An empty file gives a null
     * line and counts as the old format. A first line of "VERSION V2.1" also matches, because
     * startsWith is used.
     */
    private boolean isNewFormat(File file) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            if (line == null || !line.startsWith("VERSION V2")) {
                return false;
            }
        }
        return true;
    }

    @VisibleForTesting
    ManifestIterator getInner() {
        return inner;
    }

    @Override
    public IterEntry next() {
        return inner.next();
    }

    @Override
    public boolean hasNext() {
        return inner.hasNext();
    }

    @Override
    public void close() throws Exception {
        // Closing before init, or after a failed init, does nothing.
        if (inner != null) {
            inner.close();
        }
    }
}
