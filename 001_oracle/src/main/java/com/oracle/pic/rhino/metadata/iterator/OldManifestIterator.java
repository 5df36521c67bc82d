/*
 * Reads an older manifest, one whole JSON FileManifest document, fully into memory during init.
 * Its plain file entries and its multipart entries go into two separate queues. next drains the
 * plain entries first and only then the multipart ones, wrapping each in an IterEntry. close just
 * empties both queues; there is no open file to release.
 */
package com.oracle.pic.rhino.metadata.iterator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.rhino.metadata.model.FileManifest;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class OldManifestIterator implements ManifestIterator {
    private File manifestFile;
    private final ObjectMapper mapper = new ObjectMapper();

    private final Queue<FileManifest.FileEntry> fileEntries = new LinkedBlockingQueue<>();
    private final Queue<FileManifest.MultipartFileEntry> mpEntries = new LinkedBlockingQueue<>();

    @Override
    public void init(File manifestFile) {
        this.manifestFile = manifestFile;

        try {
            // The whole file is parsed at once, so memory grows with manifest size; a read or
            // parse error becomes a RuntimeException.
            FileManifest manifest = mapper.readValue(manifestFile, FileManifest.class);
            fileEntries.addAll(manifest.getFileEntries());
            mpEntries.addAll(manifest.getMultipartFileEntries());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean hasNext() {
        // Peeking without removing lets next call this check before it polls.
        return fileEntries.peek() != null || mpEntries.peek() != null;
    }

    @Override
    public IterEntry next() {
        if (!hasNext()) {
            throw new RuntimeException("there is no hasNext");
        }

        // Order is fixed: with two file entries and one multipart entry, next returns file1,
        // file2, mp1, and then hasNext is false.
        FileManifest.FileEntry e = fileEntries.poll();
        if (e != null) {
            return new IterEntry(e);
        }
        // hasNext already passed and the file queue is empty, so this poll returns a multipart
        // entry.
        return new IterEntry(mpEntries.poll());
    }

    @Override
    public void close() throws Exception {
        // After clearing, hasNext returns false, and next throws instead of returning stale
        // entries.
        fileEntries.clear();
        mpEntries.clear();
    }
}
