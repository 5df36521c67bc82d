/*
 * Walks a directory tree from a root with Files.walkFileTree, pruning the hidden metadata root and
 * any directory the delegate declines, and passing each file and each finished directory to the
 * delegate. An I/O failure on a file or directory stops the walk and is rethrown from walk as a
 * RuntimeException once the tree call returns. Another thread may call terminateWalk to stop the
 * walk at the next callback.
 */
package com.oracle.pic.rhino.metadata;

import com.oracle.pic.rhino.metadata.config.PathConstants;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FsWalker extends SimpleFileVisitor<Path> {

    private static final Logger LOG = LoggerFactory.getLogger(FsWalker.class);

    private final Path fsRoot;

    private final FsVisitorDelegate delegate;

    /**
     * Holds the last failure recorded by a callback or thrown by walkFileTree; checked once walk
     * ends.
     */
    private IOException walkEx;

    /**
     * Volatile so a stop request from another thread is seen by the walking thread.
     */
    private volatile boolean terminate;

    public FsWalker(Path fsRoot, FsVisitorDelegate delegate) {
        this.fsRoot = fsRoot;
        this.delegate = delegate;
        this.terminate = false;
    }

    /**
     * Blocks until the tree is done or stopped; a stop through terminateWalk returns normally
     * unless a failure was already recorded.
     */
    public void walk() {
        try {
            Files.walkFileTree(fsRoot, this);
        } catch (IOException ex) {
            walkEx = ex;
        }
        if (walkEx != null) {
            LOG.error("Failed to walk filesystem", walkEx);
            throw new RuntimeException("Failed to walk filesystem - " + walkEx.toString(), walkEx);
        }
    }

    public void terminateWalk() {
        LOG.debug("Terminating the file walk for " + fsRoot);
        this.terminate = true;
    }

    public boolean isTerminated() {
        return terminate;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        if (terminate) return FileVisitResult.TERMINATE;

        // startsWith compares whole path elements, so the hidden root and everything beneath it
        // are pruned before the delegate sees them.
        if (dir.startsWith(PathConstants.getHiddenMetaRoot(fsRoot))) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        if (!delegate.preVisitDirectory(dir, attrs)) {
            return FileVisitResult.SKIP_SUBTREE;
        }

        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        if (terminate) return FileVisitResult.TERMINATE;

        delegate.visitFile(file, attrs);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        if (terminate) return FileVisitResult.TERMINATE;

        LOG.error("Exception when visiting file, " + file, exc);
        walkEx = exc;
        return FileVisitResult.TERMINATE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
        if (terminate) return FileVisitResult.TERMINATE;

        // The delegate is told the directory is done even when its iteration failed.
        delegate.postVisitDirectory(dir);
        if (exc != null) {
            LOG.error("Iteration of dir, " + dir + ", failed", exc);
            walkEx = exc;
            return FileVisitResult.TERMINATE;
        } else {
            return FileVisitResult.CONTINUE;
        }
    }
}
