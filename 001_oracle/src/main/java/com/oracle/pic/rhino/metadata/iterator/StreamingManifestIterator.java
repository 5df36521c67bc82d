/*
 * Reads a V2 manifest one line at a time instead of loading it whole. init skips the version and
 * header lines and buffers the first data line in nextLine. That one-line look-ahead is what
 * hasNext tests. next parses the buffered line as a FileEntry and, if that fails, as a
 * MultipartFileEntry. Then, in a finally block, it always reads the following line, even after a
 * parse failure. The inited flag lets init run only once per instance.
 */
package com.oracle.pic.rhino.metadata.iterator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.rhino.metadata.model.FileManifest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * providing a iterator over manifest
 */
public class StreamingManifestIterator implements ManifestIterator {
    private static final Logger LOG = LoggerFactory.getLogger(StreamingManifestIterator.class);

    private File file;
    private BufferedReader reader;
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * compareAndSet makes init one-shot even under concurrent calls; the flag is set before the
     * file is opened, so a failed open cannot be retried on the same object.
     */
    private final AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Stays null until init, so hasNext is false on an uninitialised iterator.
     */
    private String nextLine = null;


    public StreamingManifestIterator() {
    }

    @Override
    public synchronized void init(File manifestFile) {
        if (!inited.compareAndSet(false, true)) {
            throw new RuntimeException("init() already called previously");
        }

        this.file = manifestFile;

        try {
            this.reader = new BufferedReader(new FileReader(file));
            // VERSION
            reader.readLine();
            // headers
            reader.readLine();

            // Loads the first data line; a file with only the two leading lines leaves this null,
            // giving an empty iteration.
            nextLine = reader.readLine();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public boolean hasNext() {

        // An empty line ends iteration, just as end of file does, even if more lines follow it.
        return nextLine != null && !nextLine.isEmpty();
    }


    @Override
    public IterEntry next() {
        if (!hasNext()) {
            throw new RuntimeException("hasNext returns false");
        }

        try {
            try {
                // The first attempt is a plain file entry; a line that does not bind to FileEntry
                // falls through to the multipart attempt.
                FileManifest.FileEntry fileEntry =
                        mapper.readValue(nextLine, FileManifest.FileEntry.class);
                return new IterEntry(fileEntry);
            } catch (Exception exception) {
                // not a file entry, try it as a multipart entry
                try {
                    FileManifest.MultipartFileEntry mpEntry =
                            mapper.readValue(nextLine, FileManifest.MultipartFileEntry.class);
                    return new IterEntry(mpEntry);
                } catch (IOException e) {
                    LOG.error("Failed to process line entry using both file entry and mp entry: " + nextLine);
                    // Rethrows the original FileEntry exception, not the multipart one; the log
                    // line shows the offending text.
                    throw new RuntimeException(exception);
                }
            }
        } finally {
            try {
                // Runs after the return value is built, so the caller gets the entry for the old
                // line while nextLine moves on. It also runs on a failure, so a bad line is
                // consumed and not retried. If this read fails, its exception replaces the result.
                nextLine = reader.readLine();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }

    }

    @Override
    public void close() throws Exception {
        // reader is null when init never ran or the file could not be opened.
        if (reader != null) {
            reader.close();
        }

    }
}
