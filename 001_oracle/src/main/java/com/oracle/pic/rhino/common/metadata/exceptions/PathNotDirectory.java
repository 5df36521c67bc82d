/*
 * Unchecked argument error for a path that is not a directory, quoting the path.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

import java.nio.file.Path;

public class PathNotDirectory extends IllegalArgumentException {
    public PathNotDirectory(Path path) {
        super(String.format("Path, %s, is not a directory", path));
    }
}
