/*
 * Creates a temporary file when constructed and deletes it in close, so a try-with-resources block
 * removes the file when the block ends.
 */
package com.oracle.pic.commons.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

public class AutoCloseableTempFile implements AutoCloseable {

    private final Path path;

    public AutoCloseableTempFile(String prefix) throws IOException {
        // An empty suffix gives the file no extension.
        path = Files.createTempFile(prefix, "");
    }

    public AutoCloseableTempFile(String prefix, String suffix, FileAttribute<?> attrs) throws IOException {
        path = Files.createTempFile(prefix, suffix, attrs);
    }

    @Override
    public void close() throws Exception {
        // Files.delete throws if the file is already gone, so a second close fails.
        Files.delete(path);
    }

    public Path getPath() {
        return path;
    }
}
