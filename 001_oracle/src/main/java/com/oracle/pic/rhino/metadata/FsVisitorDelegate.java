/*
 * Callbacks a file walker forwards to; by default every directory is entered and nothing runs
 * afterwards.
 */
package com.oracle.pic.rhino.metadata;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

interface FsVisitorDelegate {
    default boolean preVisitDirectory(Path dir, BasicFileAttributes fileAttr) { return true; }
    void visitFile(Path file, BasicFileAttributes fileAttr);
    default void postVisitDirectory(Path dir) {}
}
