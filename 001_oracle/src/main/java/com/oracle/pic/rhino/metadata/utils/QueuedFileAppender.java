/*
 * Lets many threads hand lines to one daemon thread that writes them to a file in UTF-8. Call init
 * once, then append from any thread, then stop or close. stop queues a sentinel that ends the
 * writer loop after all earlier lines. The future that stop returns completes when the writer has
 * flushed, or completes exceptionally if writing failed.
 */
package com.oracle.pic.rhino.metadata.utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Appends lines to a file from many threads: append only queues the line, and one writer thread writes
 * the lines in queue order. The file is created if missing and never truncated.
 */
public class QueuedFileAppender implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(QueuedFileAppender.class);
    /**
     * new String makes a distinct object, so the identity test in drain matches only this sentinel
     * and not a caller's line with the same text.
     */
    private static final String END = new String("end-of-queue");

    private final Path file;
    /**
     * The queue is unbounded, so append never waits for the writer.
     */
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private final CompletableFuture<Void> done = new CompletableFuture<>();
    private Thread writerThread;
    private volatile boolean stopped;

    public QueuedFileAppender(Path file) {
        this.file = file;
    }

    /**
     * Opens the file and starts the writer thread.
     */
    public synchronized void init() {
        if (writerThread != null) {
            throw new IllegalStateException("Appender already started for " + file);
        }
        final BufferedWriter writer;
        try {
            // getParent is null for a bare file name, and then no directory is created.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            // CREATE together with APPEND keeps any existing content and adds to its end.
            writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new RuntimeException("Unable to open " + file, e);
        }
        // The file is opened on the calling thread, so an open failure is thrown from init rather
        // than lost on the writer thread.
        writerThread = new Thread(() -> drain(writer), "appender-" + file.getFileName());
        writerThread.setDaemon(true);
        writerThread.start();
    }

    private void drain(BufferedWriter writer) {
        // try-with-resources closes the writer whether the loop ends normally or by an exception.
        try (BufferedWriter w = writer) {
            while (true) {
                String line = queue.take();
                if (line == END) {
                    break;
                }
                w.write(line);
                w.newLine();
            }
            // The flush comes before done completes, so a caller waiting on done finds the lines
            // in the file.
            w.flush();
            done.complete(null);
        } catch (Exception e) {
            LOG.error("Writing to {} failed", file, e);
            done.completeExceptionally(e);
        }
    }

    /**
     * Queues one line; the line separator is added when it is written.
     */
    public synchronized void append(String line) {
        // Lines offered after stop are refused with an exception instead of being queued behind
        // END.
        if (stopped) {
            throw new IllegalStateException("Appender for " + file + " is stopped");
        }
        queue.add(line);
    }

    /**
     * Refuses further lines; the future completes once every queued line is in the file.
     */
    public synchronized CompletableFuture<Void> stop() {
        if (!stopped) {
            stopped = true;
            // Stopped before init, there is no thread to wait for, so done completes at once.
            if (writerThread == null) {
                done.complete(null);
            } else {
                // Because append and stop share the object lock, no line can be queued after END.
                queue.add(END);
            }
        }
        return done;
    }

    /**
     * Stops the appender and waits for the queued lines to be written.
     */
    @Override
    public void close() {
        try {
            // This blocks until the writer finishes; a write failure is logged here, not thrown.
            stop().get();
        } catch (Exception e) {
            LOG.warn("Appender for {} ended with an error", file, e);
        }
    }
}
