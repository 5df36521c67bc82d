/*
 * Tracks the progress of a directory and file processing run and reports it on a timer. Worker
 * code bumps atomic counters for scanned directories, scanned and completed files, and bytes,
 * while a single scheduled thread started by init() reads them every delaySeconds. Each run logs a
 * detailed report with throughput and prints a short files/bytes summary to standard output.
 * close() waits one more interval so a final report appears, then stops the scheduler. Totals to
 * process are fixed at construction.
 */
package com.oracle.pic.rhino.metadata;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressMonitor implements AutoCloseable {

    private final Logger LOG = LoggerFactory.getLogger(ProgressMonitor.class);
    private final int delaySeconds;
    private final long numDirsToProcess;
    private final long numFilesToProcess;
    private final long bytesToProcess;
    /**
     * Both stay null until init() runs; close() checks for that, so a monitor that was never
     * started closes without sleeping.
     */
    private ScheduledFuture<?> taskFuture;
    private ScheduledExecutorService threadpool;
    private final AtomicLong filesCompleted;
    private final AtomicLong filesAlreadyCompleted;
    private final AtomicLong bytesProcessed;
    private final AtomicLong bytesAlreadyProcessed;
    private final AtomicLong dirsScanned;
    private final AtomicLong filesScanned;

    /**
     * Baseline for throughput: bytes and time at the previous report, with time starting at
     * construction, so the first rate also covers any wait before init().
     */
    private final AtomicLong lastBytesReported;
    private final AtomicLong lastReportTime;

    /**
     * Binary units (1 KB = 1024 bytes) used to pick a readable scale for byte counts and rates.
     */
    private enum MBUnit {
        KB(1024), MB(1024 * 1024), GB(1024 * 1024 * 1024);

        private final long bytesSize;

        MBUnit(long bytesSize) {
            this.bytesSize = bytesSize;
        }

        /**
         * Strict comparison, so a value of exactly one unit falls to the next smaller unit.
         */
        boolean isLessthan(double bytes) {
            return bytesSize < bytes;
        }

        /**
         * Example: 1048576 bytes is not more than MB, so it falls to KB and gives "1024.00 KB"; 0
         * bytes gives "0.00 KB".
         */
        public static String toBestFit(long bytes) {
            MBUnit unit = findBestFit(bytes);
            return String.format("%.2f ", ((double) bytes) / unit.bytesSize) + unit.name();
        }

        private String getProgressString(double rate) {
            rate = rate / bytesSize;
            return String.format("%5.2f", rate) + " " + this.name() + "/sec";
        }

        /**
         * KB is the floor, so 500 bytes shows as "0.49 KB", and GB is the ceiling for any larger
         * value.
         */
        private static MBUnit findBestFit(double bytes) {
            if (GB.isLessthan(bytes)) {
                return GB;
            } else if (MB.isLessthan(bytes)) {
                return MB;
            } else {
                return KB;
            }
        }

        public static String getFormattedProgress(double rate) {
            MBUnit unit = findBestFit(rate);
            return unit.getProgressString(rate);
        }
    }

    ProgressMonitor(int delaySeconds, long numDirsToProcess, long numFilesToProcess, long bytesToProcess) {
        this.delaySeconds = delaySeconds;
        this.numDirsToProcess = numDirsToProcess;
        this.numFilesToProcess = numFilesToProcess;
        this.bytesToProcess = bytesToProcess;
        this.filesCompleted = new AtomicLong(0);
        this.filesAlreadyCompleted = new AtomicLong(0);
        this.bytesProcessed = new AtomicLong(0);
        this.bytesAlreadyProcessed = new AtomicLong(0);
        this.dirsScanned = new AtomicLong(0);
        this.filesScanned = new AtomicLong(0);
        this.lastBytesReported = new AtomicLong(0);
        this.lastReportTime = new AtomicLong(System.currentTimeMillis());
    }

    ProgressMonitor(long numDirsToProcess, long numFilesToProcess, long bytesToProcess) {
        // Defaults to reporting every second.
        this(1, numDirsToProcess, numFilesToProcess, bytesToProcess);
    }

    public void init() {
        this.threadpool = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay counts from the end of each run, and the first report comes one delay after
        // init().
        this.taskFuture = this.threadpool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                reportProgress();
            }
        }, this.delaySeconds, this.delaySeconds, TimeUnit.SECONDS);

    }

    /**
     * Atomic adds let several worker threads update counters while the reporter thread reads them
     * without locks.
     */
    public void updateBytesProcessed(long bytes) {
        bytesProcessed.addAndGet(bytes);
    }

    public void updateBytesAlreadyProcessed(long bytes) {
        bytesAlreadyProcessed.addAndGet(bytes);
    }

    void updateFileCompleted() {
        filesCompleted.incrementAndGet();
    }

    void updateFileAlreadyProcessed() {
        filesAlreadyCompleted.incrementAndGet();
    }

    void updateDirScanned() {
        dirsScanned.incrementAndGet();
    }

    void updateFileScanned() {
        filesScanned.incrementAndGet();
    }


    public long getFilesCompleted() {
        return filesCompleted.get();
    }

    public long getFilesAlreadyCompleted() {
        return filesAlreadyCompleted.get();
    }

    public long getDirsScanned() {
        return dirsScanned.get();
    }

    public long getFilesScanned() {
        return filesScanned.get();
    }

    public long getNumDirsToProcess() {
        return numDirsToProcess;
    }

    public long getNumFilesToProcess() {
        return numFilesToProcess;
    }

    public long getBytesToProcess() {
        return bytesToProcess;
    }

    public long getBytesProcessed() {
        return bytesProcessed.longValue();
    }

    public long getBytesAlreadyProcessed() {
        return bytesAlreadyProcessed.get();
    }

    @Override
    public void close() throws Exception {
        if (taskFuture != null) {
            // wait past one more reporting interval so the last progress report is printed
            Thread.sleep(TimeUnit.SECONDS.toMillis(delaySeconds + 1));
            taskFuture.cancel(true);
        }
        if (threadpool != null) {
            // shutdownNow interrupts a report in progress, and the wait is capped at two minutes.
            threadpool.shutdownNow();
            threadpool.awaitTermination(2, TimeUnit.MINUTES);
        }
    }

    private void reportProgress() {
        try {
            long totalBytes = bytesProcessed.get();
            long currentTime = System.currentTimeMillis();
            // Elapsed time is truncated to whole seconds; a run less than a second after the last
            // report is skipped and leaves the baseline alone, so the next run measures the longer
            // window.
            long numElapsedSeconds = (currentTime - lastReportTime.get()) / 1000L;
            if (numElapsedSeconds <= 0) {
                return;
            }

            long delta = totalBytes - lastBytesReported.get();
            // Example: 52428800 bytes over 2 seconds is 26214400 bytes/sec, which is above MB but
            // not GB, giving "25.00 MB/sec".
            double rate = (double)delta / (double)numElapsedSeconds;
            String throughput = MBUnit.getFormattedProgress(rate);

            lastReportTime.set(currentTime);
            lastBytesReported.set(totalBytes);
            String report = String.format("\ndirsToProcess : %d, dirsScanned: %d \n" +
                                          "filesToProcess: %d, filesScanned: %d, filesCompleted: %d, filesAlreadyCompleted: %d \n" +
                                          "bytesToProcess : %s, bytesProcessed: %s, bytesAlreadyProcessed: %s \n" +
                                          "throughput: %s",
                                          numDirsToProcess, dirsScanned.get(),
                                          numFilesToProcess, filesScanned.get(), filesCompleted.get(), filesAlreadyCompleted.get(),
                                          MBUnit.toBestFit(bytesToProcess), MBUnit.toBestFit(bytesProcessed.get()),
                                          MBUnit.toBestFit(bytesAlreadyProcessed.get()),
                                          throughput);
            LOG.info(report);

            // The summary counts files and bytes skipped as already processed as done, so it can
            // reach the totals even on a resumed run.
            final String conciseReport = String.format("\nFiles processed : %d / %d\nBytes processed : %s / %s",
                                                       filesCompleted.get() + filesAlreadyCompleted.get(),
                                                       numFilesToProcess,
                                                       MBUnit.toBestFit((bytesProcessed.get() + bytesAlreadyProcessed.get())),
                                                       MBUnit.toBestFit(bytesToProcess));
            System.out.println(conciseReport);

        } catch (Exception ex) {
            LOG.error("Exception in progress monitor", ex);
        }
    }

}
