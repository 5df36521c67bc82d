/*
 * Runs tasks on an executor while a semaphore caps how many are submitted but not yet ended, and
 * uses a future to report when all have ended. Call init once, in either form, then submit any
 * number of tasks, then finishedSubmission, then close. The running counter and the
 * submissionFinished flag are shared between the submitting thread and the pool threads. Whichever
 * side sees zero running tasks after submissions have finished completes allDone.
 */
package com.oracle.pic.rhino.metadata.utils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a thread pool with a cap on how many may be pending: submit blocks while the cap is
 * reached, so a fast producer (a file walk) cannot run far ahead of slow consumers (checksums).
 */
public class AsyncBoundedTasksExecutor implements AutoCloseable {
    private final String name;
    private ExecutorService pool;
    private boolean ownPool;
    /**
     * This holds maxPending permits: submit takes one, and the end of the task, or a rejected
     * execute, gives it back.
     */
    private Semaphore slots;
    /**
     * The count rises before execute, so taskEnded cannot see zero while a submitted task is still
     * queued or running.
     */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * This future can be completed from two places, but complete has effect only the first time,
     * so a second call does nothing.
     */
    private final CompletableFuture<Void> allDone = new CompletableFuture<>();
    /**
     * The flag is volatile so that pool threads running taskEnded see it once finishedSubmission
     * sets it.
     */
    private volatile boolean submissionFinished;

    public AsyncBoundedTasksExecutor(String name) {
        this.name = name;
    }

    /**
     * Uses a pool of its own with numThreads threads and at most maxPendingTasks tasks queued or running.
     */
    public synchronized void init(int numThreads, int maxPendingTasks) {
        AtomicInteger n = new AtomicInteger();
        // Threads are named name-1, name-2 and so on, and are daemons so they do not keep the JVM
        // running.
        ThreadFactory tf = r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        start(Executors.newFixedThreadPool(numThreads, tf), true, maxPendingTasks);
    }

    /**
     * Uses the caller's pool, which close() leaves running; the pool's own queue is the only bound.
     */
    public synchronized void init(ExecutorService threadpool) {
        // Integer.MAX_VALUE permits mean the semaphore in effect never blocks.
        start(threadpool, false, Integer.MAX_VALUE);
    }

    private void start(ExecutorService p, boolean own, int maxPending) {
        // A second init of either kind throws, so the pool and semaphore are set exactly once.
        if (pool != null) {
            throw new IllegalStateException(name + " already initialized");
        }
        this.pool = p;
        this.ownPool = own;
        this.slots = new Semaphore(maxPending);
    }

    /**
     * Queues a task, waiting for a free slot first.
     */
    public void submit(Runnable task) {
        if (pool == null) {
            throw new IllegalStateException(name + " not initialized");
        }
        if (submissionFinished) {
            throw new IllegalStateException(name + ": no tasks accepted after finishedSubmission");
        }
        // This waits, ignoring interrupts, for a free permit; with maxPendingTasks 2 and two
        // unfinished tasks, a third submit blocks until one of them ends.
        slots.acquireUninterruptibly();
        running.incrementAndGet();
        try {
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    slots.release();
                    taskEnded();
                }
            });
        } catch (RuntimeException e) {
            slots.release();
            taskEnded();
            throw e;
        }
    }

    private void taskEnded() {
        // Zero before finishedSubmission is only a gap between tasks, so the future is completed
        // only once the flag is also set.
        if (running.decrementAndGet() == 0 && submissionFinished) {
            allDone.complete(null);
        }
    }

    /**
     * Marks the end of submissions; the future completes when every submitted task has run.
     */
    public CompletableFuture<Void> finishedSubmission() {
        submissionFinished = true;
        // This covers the cases where all tasks already ended or none was submitted, when no later
        // taskEnded call would complete the future.
        if (running.get() == 0) {
            allDone.complete(null);
        }
        return allDone;
    }

    @Override
    public synchronized void close() {
        // Only a pool made by init(int, int) is shut down, and shutdownNow interrupts its running
        // tasks; a caller's pool keeps running.
        if (pool != null && ownPool) {
            pool.shutdownNow();
        }
    }
}
