/*
 * Generates test files on disk. run() builds a nested directory path under the root, then, for
 * each file set, creates a numbered subdirectory and splits the file count across FileCreator
 * tasks on a fixed thread pool, while a StatsReporter on the same pool prints progress every two
 * seconds. The workers share the file-name cache, the random base buffer and the atomic counters,
 * so run() must fill the cache and base buffer before submitting any worker. run() waits for every
 * worker future, then raises the stop flag and shuts the pool down.
 */
package com.oracle.pic.rhino.metadata.commands;

import com.google.common.base.Strings;
import com.oracle.pic.rhino.metadata.config.LogObscure;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.RandomStringUtils;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "create-test-data", description = "manifest generation operations")
class DataGenCommand implements Runnable {

    @Option(names = "--num-threads", description = "num threads")
    private int numThreads = 4;

    @Option(names = "--folder-depth", description = "")
    private int folderDepth = 3;

    @Option(names = "--root-dir", description = "", required = true)
    private String rootDir;

    @Option(names = "--dir-name-length", description = "")
    private int dirNameLength = 10;

    @Option(names = "--num-files", description = "")
    private int numFiles = 100;

    @Option(names = "--file-name-length", description = "")
    private int fileNameLength = 100;

    @Option(names = "--num-file-sets", description = "")
    private int numFileSets = 1;

    @Option(names = "--file-size", description = "file size")
    private long fileSize = 1;

    @Option(names = "--buff-size-in-MB", description = "Per stream buffer size")
    private int buffSizeInMb = 1;

    /**
     * Each constant is 1024 times the one before, starting from KB = 1024 bytes, so MB = 1,048,576
     * and GB = 1,073,741,824.
     */
    private enum SizeUnit {
        KB(1024),
        MB(1024 * KB.unitBytes),
        GB(1024 * MB.unitBytes),
        TB(1024 * GB.unitBytes);

        private SizeUnit(long bytes) {
            this.unitBytes = bytes;
        }

        private long unitBytes;

        public long toBytes(long size) {
            return size * unitBytes;
        }

        /**
         * Picks the largest unit strictly smaller than the byte count, falling back to KB. For
         * example, 3,145,728 bytes exceeds MB, so the result is "3.00 MB", while 512 bytes gives
         * "0.50 KB".
         */
        public static String toBestFit(double bytes) {
            SizeUnit unit = KB;
            if (MB.unitBytes < bytes) {
                unit = MB;
            }
            if (GB.unitBytes < bytes) {
                unit = GB;
            }
            if (TB.unitBytes < bytes) {
                unit = TB;
            }
            return String.format("%.2f ", (bytes / unit.unitBytes)) + unit.name();
        }
    }

    @Option(names = "--size-unit", description = "unit of file size. Default is KB")
    private SizeUnit sizeUnit = SizeUnit.KB;

    private final Random random = new Random();

    /**
     * Holds 1000 random names keyed 0 to 999. It is filled once in run() before any worker starts,
     * and workers only read it.
     */
    private final ConcurrentMap<Integer, String> fileNamesCache = new ConcurrentHashMap<>();

    /**
     * filesCompleted and bytesWritten are advanced by the workers and read by the reporter thread,
     * so they are atomic.
     */
    private final AtomicInteger filesCompleted = new AtomicInteger(0);
    private final AtomicLong bytesWritten = new AtomicLong(0);
    /**
     * Touched only by the thread running run(); it numbers the file-set directories 1, 2, and so
     * on.
     */
    private int fileSetCnt = 0;
    /**
     * Global counter appended to each file name so names stay distinct even when two files draw
     * the same cached name.
     */
    private final AtomicInteger filesCnt = new AtomicInteger(0);

    // allocated in run() once the options have been applied
    private byte[] baseContent;

    public DataGenCommand() {
    }

    @Override
    public void run() {
        // One extra thread is added because the reporter loops until stopped and would otherwise
        // occupy a slot meant for the file creators.
        ExecutorService threadpool = Executors.newFixedThreadPool(numThreads + 1);
        try {
            Path dirPath = getDirPath();
            printConfig(dirPath);
            System.out.println("Creating file names cache");
            createFileNamesCache();
            System.out.println("Creating dir path");
            createDir(dirPath);
            System.out.println("Creating base content");
            // Sized from the parsed option, so the default of 1 MB gives 1,048,576 random bytes,
            // which every worker copies as the body of its files.
            baseContent = new byte[buffSizeInMb * 1024 * 1024];
            this.random.nextBytes(baseContent);
            System.out.println("Submitting tasks to pool");
            List<CompletableFuture<Void>> futures = new ArrayList<>();
            System.out.println("Starting stats reporter");
            AtomicBoolean stop = new AtomicBoolean(false);
            threadpool.submit(new StatsReporter(stop));
            for (int j = 0; j < numFileSets; j++) {
                Path fileSetDir = dirPath.resolve(Integer.toString(++this.fileSetCnt));
                createDir(fileSetDir);
                // Splits the files evenly by integer division. For example, 103 files on 4 threads
                // gives 25 per worker, and the remaining 3 go to the extra task below. When
                // numFiles is smaller than numThreads, each worker gets 0 and the extra task
                // creates them all.
                int numTasksPerWorker = numFiles / numThreads;
                for (int i = 0; i < numThreads; i++) {
                    CompletableFuture<Void> fileFuture = new CompletableFuture<>();
                    futures.add(fileFuture);
                    threadpool.submit(new FileCreator(numTasksPerWorker, fileSetDir, fileFuture));
                }
                int missingFilesCnt = numFiles - numTasksPerWorker * numThreads;
                if (missingFilesCnt > 0) {
                    CompletableFuture<Void> fileFuture = new CompletableFuture<>();
                    futures.add(fileFuture);
                    threadpool.submit(new FileCreator(missingFilesCnt, fileSetDir, fileFuture));
                }
            }
            // Completes when every worker future completes, and completes exceptionally if any
            // worker failed. In that case get() throws, and the error is printed.
            CompletableFuture<Void> zipFuture = CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()]));
            System.out.println("Waiting on tasks to finish");
            try {
                zipFuture.get();
                // Waits one reporter interval so the reporter can print figures that include the
                // last completed files before it is stopped.
                Thread.sleep(2000L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                stop.set(true);
            }
            System.out.println("Completed generating the files");
        } finally {
            // Interrupts the reporter if it is still sleeping; it treats the InterruptedException
            // as its exit. The method then waits up to a minute for the pool to finish.
            threadpool.shutdownNow();
            try {
                threadpool.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Math.max of fileNameLength - 20 and fileNameLength is fileNameLength, so every cached name
     * has exactly fileNameLength alphanumeric characters. Names may repeat, and the counter suffix
     * added later keeps the files apart.
     */
    private void createFileNamesCache() {
        for (int i = 0; i < 1000; i++) {
            int nameLength =  Math.max(fileNameLength - 20, fileNameLength);
            String fileName = RandomStringUtils.randomAlphanumeric(nameLength);
            fileNamesCache.put(i, fileName);
        }
    }

    /**
     * Requires the root to exist and appends folderDepth - 1 levels without creating them. For
     * example, depth 3 with length 10 yields root/0000000000/1111111111, and a depth of 1 or less
     * returns the root itself.
     */
    private Path getDirPath() {
        Path dirPath = Paths.get(rootDir);
        if (!Files.exists(dirPath)) {
            throw new IllegalArgumentException("Path not found : " + LogObscure.obscureCustomerData(dirPath.toString()));
        }
        for (int i = 0; i < folderDepth - 1; i++) {
            dirPath = dirPath.resolve(getDirName(i, dirNameLength));
        }
        return dirPath;
    }

    /**
     * mkdirs also creates any missing parents. A path that already exists is only logged, so
     * reruns reuse the same directories.
     */
    private void createDir(Path dirPath) {
        File dirFile = dirPath.toFile();
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                throw new RuntimeException("Could not make dirs: " + LogObscure.obscureCustomerData(dirFile.getAbsolutePath()));
            }
        } else {
            System.out.println("Already found dir path: " + LogObscure.obscureCustomerData(dirPath.toString()));
        }
    }

    /**
     * Repeats the last decimal digit of d. For example, d = 12 with length 3 gives "222".
     */
    private String getDirName(int d, int length) {
        String digit = new Integer(d % 10).toString();
        return Strings.repeat(digit, length);
    }

    private void printConfig(Path dirPath) {
        System.out.println("Num threads: " + numThreads);
        System.out.println("Num files to create: " + numFiles);
        System.out.println("Folder path: " + dirPath);
        System.out.println("File name size: " + fileNameLength);
        System.out.println("Num file sets : " + numFileSets);
    }

    /**
     * Creates numTasks files in one directory. It completes its future normally after the last
     * file, or exceptionally on the first error, which skips the rest of its files.
     */
    private class FileCreator implements Runnable {
        private final int numTasks;
        private final Path dirPath;
        private final CompletableFuture<Void> future;

        private FileCreator(int numTasks, Path dirPath, CompletableFuture<Void> future) {
            this.numTasks = numTasks;
            this.dirPath = dirPath;
            this.future = future;
        }

        @Override
        public void run() {
            try {
                // Each worker keeps its own copy because the trailing fileNameLength bytes are
                // overwritten per file, so neighbouring files differ in content.
                byte[] content = new byte[baseContent.length + fileNameLength];
                System.arraycopy(baseContent, 0, content, 0, baseContent.length);
                for (int i = 0; i < numTasks; i++) {
                    // The result is a cached name plus the global counter, for example a
                    // 100-character name followed by "42".
                    String fileName = fileNamesCache.get(random.nextInt(1000)) + filesCnt.incrementAndGet();
                    File file = dirPath.resolve(fileName).toFile();
                    // createNewFile returns false when the file already exists. Throwing here
                    // fails the whole task rather than overwriting the file.
                    if (!file.createNewFile()) {
                        throw new RuntimeException("Could not create file: " + LogObscure.obscureCustomerData(file.getAbsolutePath()));
                    }
                    long bytesToWrite = sizeUnit.toBytes(fileSize);
                    // Copies only the first fileNameLength bytes, which are the cached-name part,
                    // into the tail of the buffer; the counter suffix is left out.
                    System.arraycopy(fileName.getBytes(), 0, content, baseContent.length, fileNameLength);
                    try (FileOutputStream fstream = new FileOutputStream(file)) {
                        long cnt = 0;
                        byte[] contentToWrite = content;
                        // Writes the whole buffer repeatedly and trims only the final chunk. For
                        // example, 3 MB (3,145,728 bytes) with a 1,048,676-byte buffer takes two
                        // full writes and then 1,048,376 bytes. A fileSize of 0 leaves the file
                        // empty.
                        while (cnt < bytesToWrite) {
                            if (content.length > (bytesToWrite - cnt)) {
                                contentToWrite = Arrays.copyOfRange(content, 0, (int) (bytesToWrite - cnt));
                            }
                            fstream.write(contentToWrite, 0, contentToWrite.length);
                            cnt += contentToWrite.length;
                            // Counted per chunk rather than per file, so the reporter sees
                            // progress inside large files.
                            bytesWritten.addAndGet(contentToWrite.length);
                        }
                    }
                    // Incremented only after the stream has closed, so a counted file is fully
                    // written.
                    filesCompleted.incrementAndGet();
                }
                future.complete(null);
            } catch (Throwable t) {
                t.printStackTrace();
                future.completeExceptionally(t);
            }
        }
    }

    /**
     * Reports interval and cumulative throughput for files and bytes until the stop flag is seen
     * or the thread is interrupted.
     */
    private class StatsReporter implements Runnable {

        private final AtomicBoolean stop;
        /**
         * The previous report time and counters are kept so each report can compute deltas over
         * the last interval.
         */
        private long lastReportTime;
        private long prevNumFilesCompleted;
        private long prevBytesWritten;
        private long startTime;

        private StatsReporter(AtomicBoolean stop) {
            this.stop = stop;
            lastReportTime = System.currentTimeMillis();
            prevNumFilesCompleted = 0;
            prevBytesWritten = 0;

        }

        @Override
        public void run() {
            try {
                startTime = System.currentTimeMillis();
                while (!stop.get()) {
                    System.out.println();
                    long currTime = System.currentTimeMillis();
                    // Integer division yields whole seconds. A gap under 1000 ms gives 0, and the
                    // guard below then reports a throughput of 0.0, as in the very first report.
                    double timeDeltaInSec = (currTime - lastReportTime) / 1000;
                    double numFilesCompleted = filesCompleted.get();
                    double filesCompletedDelta = numFilesCompleted - prevNumFilesCompleted;
                    double fileCompletionThroughput = 0.0;
                    if (timeDeltaInSec > 0.0) {
                        fileCompletionThroughput = filesCompletedDelta / timeDeltaInSec;
                    }
                    // The percentage is completed files over numFiles * numFileSets. For example,
                    // 50 of 100 × 2 prints 25.00 %.
                    System.out.println(String.format("Files completed: %s, %.2f %%, %.2f files/sec",
                            String.format("%d / %d", (long) numFilesCompleted, numFiles * numFileSets),
                            (numFilesCompleted * 100 / (numFiles * numFileSets)),
                            fileCompletionThroughput));
                    double timeDeltaSinceStartInSec = (currTime - startTime) / 1000;
                    double avgFileCompletionThroughput = fileCompletionThroughput;
                    if (timeDeltaSinceStartInSec > 0.0) {
                        avgFileCompletionThroughput = numFilesCompleted / timeDeltaSinceStartInSec;
                    }
                    System.out.println(String.format("Avg file completion throughput: %.2f files/sec",
                            avgFileCompletionThroughput));

                    double bytesCompleted = bytesWritten.get();
                    double bytesCompletionDelta = bytesCompleted - prevBytesWritten;
                    double bytesWriteThroughput = 0.0;
                    if (timeDeltaInSec > 0.0) {
                        bytesWriteThroughput = bytesCompletionDelta / timeDeltaInSec;
                    }
                    // Expected total for all sets. For example, 100 files × 1 set × 1 KB gives
                    // 102,400 bytes, shown as "100.00 KB".
                    long totalBytes = numFiles * numFileSets * sizeUnit.toBytes(fileSize);
                    System.out.println(String.format("Bytes written:   %s, %.2f %%, %s/sec ",
                            String.format("%s / %s", SizeUnit.toBestFit(bytesCompleted), SizeUnit.toBestFit(totalBytes)),
                            (bytesCompleted * 100 / totalBytes),
                            SizeUnit.toBestFit(bytesWriteThroughput)));
                    double avgBytesWriteThroughout = bytesWriteThroughput;
                    if (timeDeltaSinceStartInSec > 0.0) {
                        avgBytesWriteThroughout = bytesCompleted / timeDeltaSinceStartInSec;
                    }
                    System.out.println(String.format("Avg bytes write throughput: %s/sec",
                            SizeUnit.toBestFit(avgBytesWriteThroughout)));

                    // The stop flag is checked only after this sleep, so a stopped reporter may
                    // still print one more report unless it is interrupted.
                    Thread.sleep(2000L);
                    // currTime was taken before printing and sleeping, so the next delta spans the
                    // sleep as well.
                    lastReportTime = currTime;
                    prevNumFilesCompleted = (long) numFilesCompleted;
                    prevBytesWritten = (long) bytesCompleted;
                }
            } catch (InterruptedException ex) {
                // finish
                System.out.println(ex.getMessage());
            } catch (Exception ex) {
                // Any other failure ends reporting only; the file creators and run() are
                // unaffected.
                System.err.println("Exception in stats reporter");
                ex.printStackTrace();
            }
        }
    }
}
