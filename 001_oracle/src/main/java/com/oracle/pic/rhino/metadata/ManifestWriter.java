/*
 * Builds a manifest of a file tree in two passes. A single-threaded pre-walk counts directories,
 * files and bytes, and also counts every file or directory that cannot be processed; any nonzero
 * problem count fails the returned future with one combined report. When the pre-walk is clean,
 * the components are started. A second walk then queues a checksum task for each visited file on a
 * bounded async executor. Each task turns its result into JSON and appends it to the manifest
 * after a two-line header. The first task failure is kept in errorCause and fails the result only
 * after every task has finished and both appenders have stopped.
 */
package com.oracle.pic.rhino.metadata;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.oracle.pic.rhino.metadata.config.LogObscure;
import com.oracle.pic.rhino.metadata.config.ManifestConfiguration;
import com.oracle.pic.rhino.metadata.config.PathConstants;
import com.oracle.pic.rhino.metadata.model.CheckpointItem;
import com.oracle.pic.rhino.metadata.model.FileManifest;
import com.oracle.pic.rhino.metadata.utils.AsyncBoundedTasksExecutor;
import com.oracle.pic.rhino.metadata.utils.QueuedFileAppender;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recursively walks the file system and creates a manifest containing a JSON entry for every file.
 * Uses a hidden metadata directory under the manifest root for checkpointing.
 */
public class ManifestWriter implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(ManifestWriter.class);

    /**
     * Pending-task bound passed to the executor only by the numThreads overload of createManifest;
     * the caller-supplied pool overload does not pass it.
     */
    private static final int MAX_PENDING_TASKS = 1000;

    private final ManifestConfiguration config;

    /**
     * Limit on the UTF-8 byte length, not the character count, of each file's object name,
     * enforced in the pre-walk.
     */
    private final int maxObjectNameLength;

    /**
     * Largest allowed file size in bytes, compared against Files.size during the pre-walk.
     */
    private final long maxObjectSize;

    private final Path fsRoot;

    private final Path manifestRoot;

    private final ObjectMapper mapper;

    /**
     * Filled in only by the pre-walk thread, then read after the pre-walk future completes, both
     * for the error report and for the ProgressMonitor totals.
     */
    private final PreWalkStats preWalkStats;

    /**
     * Holds the first failure from any checksum task; later failures are only logged because
     * error() uses compareAndSet from null.
     */
    private final AtomicReference<Throwable> errorCause;

    private final AsyncBoundedTasksExecutor asyncExecutor;

    /**
     * Becomes true only at the end of initComponents, after a clean pre-walk; it guards both
     * createManifest overloads and tells registerProgressMonitorInitCb whether the monitor already
     * exists.
     */
    private volatile boolean inited;
    private ProgressMonitor progressMonitor;
    private CheckpointManager checkpointManager;
    private QueuedFileAppender manifestFileAppender;
    private ChecksumCalculator checksumCalculator;
    private FsWalker fsWalker;
    /**
     * Created for each createManifest run; it runs the pre-walk and then the checksum walk, one
     * after the other, on the same thread.
     */
    private ExecutorService singeThreadPool;
    private volatile Consumer<ProgressMonitor> progMonInitCb;


    public ManifestWriter(ManifestConfiguration config) {
        // Defaults are a 1024-byte object name and 10995116277760 bytes per file, which is 10 ×
        // 2^40 (10 TiB).
        this(config, 1024, 10995116277760L);
    }

    /**
     * Both limits must be positive; otherwise Preconditions throws IllegalArgumentException before
     * any field is set.
     */
    ManifestWriter(ManifestConfiguration config, int maxObjectNameLength, long maxObjectSize) {
        Preconditions.checkArgument(maxObjectNameLength > 0, "maxObjectNameLength should be > 0");
        Preconditions.checkArgument(maxObjectSize > 0, "maxObjectSize should be > 0");
        this.config = config;
        this.maxObjectNameLength = maxObjectNameLength;
        this.maxObjectSize = maxObjectSize;
        this.fsRoot = config.getFsRoot();
        this.manifestRoot = config.getManifestRoot();
        this.mapper = new ObjectMapper();
        this.preWalkStats = new PreWalkStats();
        this.errorCause = new AtomicReference<>();
        // Cannot run tasks until one of the createManifest overloads calls init on it.
        this.asyncExecutor = new AsyncBoundedTasksExecutor("manifest-writer");
        this.inited = false;
    }

    /**
     * Creates the manifest file and writes it to the path specified in the PathConstants class
     * @param numThreads number of threads to use for checksum computation
     * @return a Future that completes when the manifest file is created successfully or
     * completes exceptionally if the manifest creation fails.
     */
    public synchronized CompletableFuture<Void> createManifest(int numThreads) {
        if (inited) {
            throw new RuntimeException("ManifestWriter already inited!");
        }
        // Sizes the executor's own threads and caps queued checksum tasks at MAX_PENDING_TASKS.
        asyncExecutor.init(numThreads, MAX_PENDING_TASKS);
        return createManifest();
    }

    /**
     * Creates the manifest file and writes it to the path specified in the PathConstants class
     * @param threadpool threadpool to be used for checksum computation and processing of items in the manifest
     * @return a Future that completes when the manifest file is created successfully or
     * completes exceptionally if the manifest creation fails.
     */
    public synchronized CompletableFuture<Void> createManifest(ExecutorService threadpool) {
        if (inited) {
            throw new RuntimeException("ManifestWriter already inited!");
        }
        asyncExecutor.init(threadpool);
        return createManifest();
    }

    /**
     * Returns at once; the pre-walk runs on singeThreadPool, and generation is chained onto its
     * completion.
     */
    private CompletableFuture<Void> createManifest() {
        this.singeThreadPool = Executors.newSingleThreadExecutor();

        CompletableFuture<Void> resFuture = new CompletableFuture<>();

        System.out.println("Walking the filesystem to gather stats and to check for errors");
        CompletableFuture<Void> preWalkFuture = preWalkCheck();
        preWalkFuture.whenComplete((aVoid, throwable) -> {
            // An exception here, for example initComponents rejecting a root that is not a
            // directory, would otherwise be lost inside the callback, so it is routed into
            // resFuture.
            try {
                if (throwable == null) {
                    doManifestGeneration(resFuture);
                } else {
                    // The pre-walk failure, usually the IllegalStateException that lists the
                    // problem counts, reaches the caller unchanged.
                    resFuture.completeExceptionally(throwable);
                }
            } catch (Exception ex) {
                LOG.error("Manifest generation failed", ex);
                resFuture.completeExceptionally(ex);
            }
        });
        return resFuture;
    }

    private void doManifestGeneration(CompletableFuture<Void> resFuture) {
        // initiate manifest generation
        initComponents();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        System.out.println(String.format("%s Manifest generation started", dateFormat.format(new Date())));
        CompletableFuture<Void> chksumFuture = initiateManifestGeneration();
        // Runs whether the walk succeeded or failed, so the manifest appender and the checkpoint
        // appender are both stopped and awaited before the caller sees completion.
        chksumFuture.whenComplete((r, t) -> {
            try {
                LOG.info("File walker for checksum completed");
                LOG.info("Waiting for manifest file appender to complete");
                manifestFileAppender.stop().get();
                LOG.info("Waiting for checkpoint log file appender to complete");
                checkpointManager.stopAndWait();
                // The walk outcome is checked only after shutdown, so a failed walk still waits
                // for both appenders before failing resFuture.
                if (t != null) {
                    LOG.error("File walker for checksum failed with exception", t);
                    resFuture.completeExceptionally(t);
                } else {
                    resFuture.complete(null);
                }
            } catch (Exception e) {
                // A failure while stopping an appender fails the result even if the walk itself
                // succeeded.
                resFuture.completeExceptionally(e);
            }
        });
    }

    /**
     * Allows the caller to register a callback which can be used to access the progressMonitoring object
     * used by this class. The callback will be invoked as soon as the progressMonitor is possibly inited during
     * the manifest creation process.
     *
     * @param progMonInitCb callback receiving the progress monitor
     */
    public synchronized void registerProgressMonitorInitCb(Consumer<ProgressMonitor> progMonInitCb) {
        // If the monitor already exists, the callback runs at once on the caller's thread;
        // otherwise it is stored and initComponents invokes it. Only one callback is kept, so a
        // later registration replaces an earlier one.
        if (inited) {
            progMonInitCb.accept(progressMonitor);
        } else {
            this.progMonInitCb = progMonInitCb;
        }
    }

    /**
     * Stops the writer freeing up allocated resources
     *
     * @throws Exception if closing a component fails
     */
    @Override
    public void close() throws Exception {
        // Each component is null-checked because close may run before createManifest, or after a
        // failed pre-walk in which initComponents never ran.
        if (progressMonitor != null) {
            progressMonitor.close();
        }
        if (checkpointManager != null) {
            checkpointManager.close();
        }
        if (manifestFileAppender != null) {
            manifestFileAppender.close();
        }
        if (fsWalker != null) {
            // Stopping the walker also makes checksum tasks that are still queued return early
            // through their isTerminated check.
            fsWalker.terminateWalk();
        }
        if (asyncExecutor != null) {
            asyncExecutor.close();
        }
        if (this.singeThreadPool != null) {
            // shutdownNow interrupts a walk in progress; close then waits up to one minute and
            // wraps an interruption in a RuntimeException.
            this.singeThreadPool.shutdownNow();
            try {
                this.singeThreadPool.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                throw new RuntimeException("Exception when waiting for threadPool to terminate", e);
            }
        }
    }

    /**
     * The order matters. Directories come first because the checkpoint manager and the manifest
     * live under manifestRoot. The monitor is built before the checksum calculator, which takes
     * it. The header is written before the appender starts. inited is set last, so a registered
     * callback fires only after the monitor is running.
     */
    private synchronized void initComponents() {

        // initialize metadata dirs
        initMetadataDirs();

        LOG.info("Starting checkpoint manager");
        this.checkpointManager = new CheckpointManager(this.manifestRoot);
        checkpointManager.init();

        LOG.info("Starting progress monitor");
        // Totals come from the pre-walk counts, so progress measures against what the pre-walk
        // found.
        this.progressMonitor = new ProgressMonitor(preWalkStats.numDirsToProcess, preWalkStats.numFilesToProcess, preWalkStats.bytesToProcess);
        this.progressMonitor.init();

        if (progMonInitCb != null) {
            progMonInitCb.accept(this.progressMonitor);
        }

        LOG.info("Starting executor service for checksum calculation");
        this.checksumCalculator = new ChecksumCalculator(config, this.checkpointManager, this.progressMonitor);

        // init manifest file and file appender
        initManifestFile();
        manifestFileAppender = new QueuedFileAppender(PathConstants.getManifest(manifestRoot));
        manifestFileAppender.init();

        // init the walker
        fsWalker = new FsWalker(this.fsRoot, new ChksumVisitor());

        this.inited = true;
    }

    private void initMetadataDirs() {
        // fsRoot must be an existing directory; the path is obscured in the exception message.
        if (!fsRoot.toFile().isDirectory()) {
            throw new RuntimeException(LogObscure.obscureCustomerData(fsRoot.toString()) + " is not a valid root directory");
        }
        // check for manifest root dir path only if its different from the fsRoot path
        if (!manifestRoot.equals(fsRoot)) {
            if (!manifestRoot.toFile().isDirectory()) {
                throw new RuntimeException(LogObscure.obscureCustomerData(manifestRoot.toString()) + " is not a valid manifest root directory");
            }
        }
        // Both metadata directories are created with mkdirs when absent, so missing parents are
        // created too.
        initDir(PathConstants.getHiddenMetaRoot(manifestRoot));
        initDir(PathConstants.getMetadataDir(manifestRoot));
    }

    /**
     * An existing directory is accepted as is. A non-directory at the path, or a failed mkdirs,
     * raises a RuntimeException.
     */
    private void initDir(Path dirPath) {
        File dir = dirPath.toFile();
        LOG.info("Checking for dir: " + dir.getAbsolutePath());
        if (dir.exists() && !dir.isDirectory()) {
            throw new RuntimeException("unexpected - dir is actually a file: " + LogObscure.obscureCustomerData(dir.getAbsolutePath()));
        }
        if (!dir.exists()) {
            LOG.info("Creating dir: " + LogObscure.obscureCustomerData(dir.getAbsolutePath()));
            boolean success = dir.mkdirs();
            if (!success) {
                throw new RuntimeException("Could not create dir: " + LogObscure.obscureCustomerData(dir.getAbsolutePath()));
            }
        }
    }

    /**
     * Any old manifest is deleted first, because Files.createFile fails when the file exists. Then
     * the header is written: the line "VERSION V2" followed by the configured name. Entries from
     * the appender come after these two lines.
     */
    private void initManifestFile() {
        Path manifestFilePath = PathConstants.getManifest(manifestRoot);
        cleanupFile(manifestFilePath);
        try {
            Files.createFile(manifestFilePath);
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(manifestFilePath.toFile()))) {
                writer.write("VERSION V2\n");
                writer.write(config.getName() + "\n");
                writer.flush();
            }
        } catch (IOException ex) {
            LOG.error("Failed to create manifest file", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * A missing file is only logged. A directory or other non-regular file at the path raises an
     * exception instead of being deleted.
     */
    private void cleanupFile(Path filePath) {
        LOG.info("Attempting to cleanup: " + LogObscure.obscureCustomerData(filePath.toString()));
        File file = filePath.toFile();
        if (file.exists()) {
            if (!file.isFile()) {
                throw new RuntimeException("not a file: " + LogObscure.obscureCustomerData(file.toString()));
            }
            LOG.info("Found existing file, will delete");
            boolean success = file.delete();
            if (!success) {
                throw new RuntimeException("Could not delete existing manifest file: " + LogObscure.obscureCustomerData(filePath.toString()));
            }
        } else {
            LOG.info("No file found at path: " + LogObscure.obscureCustomerData(filePath.toString()));
        }
    }

    /**
     * Runs the checksum walk on singeThreadPool, queued behind the pre-walk task. Once the walk
     * returns, no more tasks are submitted. finishedSubmission returns a future that this thread
     * blocks on until the queued checksum tasks are done.
     */
    private CompletableFuture<Void> initiateManifestGeneration() {
        CompletableFuture<Void> resFuture = new CompletableFuture<>();
        singeThreadPool.submit(() -> {
            try {
                LOG.info("Starting to walk file system");
                fsWalker.walk();
                LOG.info("Finished walking file system");
                CompletableFuture<Void> chksumFuture = asyncExecutor.finishedSubmission();
                //wait for checksums completion
                LOG.debug("Waiting for the checksum computations to complete");
                chksumFuture.get();
                LOG.info("Checksumming of files completed");
                // Checked only after every task has finished, so any task failure recorded through
                // error() fails the result even when the walk itself returned normally.
                if (errorCause.get() != null) {
                    LOG.error("Manifest generation for " + fsRoot + ", by walking filesystem failed", errorCause.get());
                    resFuture.completeExceptionally(errorCause.get());
                } else {
                    resFuture.complete(null);
                }
            } catch (Exception e) {
                // Covers a walker exception, or an ExecutionException or InterruptedException from
                // waiting on the checksum future.
                LOG.error("Failed to walk file system", e);
                resFuture.completeExceptionally(e);
            }
        });
        return resFuture;
    }

    /**
     * The walk is terminated first, so no further files are visited and queued tasks skip their
     * work. Only the first cause is kept.
     */
    private void error(Throwable cause) {
        this.fsWalker.terminateWalk();
        this.errorCause.compareAndSet(null, cause);
    }

    /**
     * Visitor class for walking the filesystem and calculating checksums for each file.
     * The checksum calculation is done asynchronously through a bounded task executor,
     * so the file walk may stall while too many checksum tasks are pending.
     */
    private class ChksumVisitor implements FsVisitorDelegate {

        @Override
        public void visitFile(Path file, BasicFileAttributes fileAttr) {
            progressMonitor.updateFileScanned();
            asyncExecutor.submit(() -> {
                try {
                    // If the fsWalker has been terminated do not compute checksum!!
                    if (fsWalker.isTerminated()) {
                        return;
                    }
                    //calculate checksum
                    CheckpointItem chkptItem = checksumCalculator.calculate(file, fileAttr);
                    String manifestItem = null;
                    if (chkptItem.getFileEntry() != null) {
                        manifestItem = mapper.writeValueAsString(chkptItem.getFileEntry());
                    }
                    else {
                        manifestItem = mapper.writeValueAsString(chkptItem.getMultipartFileEntry());
                    }
                    // Called concurrently from the checksum tasks; ordering and writing are left
                    // to QueuedFileAppender.
                    manifestFileAppender.append(manifestItem);
                } catch (Exception e) {
                    LOG.error("Failed to compute checksum for: " + file.toString(), e);
                    // do not throw exception from here; record the error and stop the walk
                    error(e);
                }
            });
        }

        @Override
        public void postVisitDirectory(Path dir) {
            // Called after a directory's contents have been visited, and counted toward the
            // monitor's directory total.
            progressMonitor.updateDirScanned();
        }
    }

    /**
     * Every problem is counted rather than thrown, so one report covers all categories. For
     * example, 3 special files plus 1 unreadable file fail the future with the message "\nNumber
     * of special files : 3\nNumber of files with no read perms : 1". A clean tree completes the
     * future normally.
     */
    private CompletableFuture<Void> preWalkCheck() {
        CompletableFuture<Void> future = new CompletableFuture<>();
        singeThreadPool.submit(() -> {
            try {
                FsWalker walker = new FsWalker(fsRoot, new PreWalkVisitor());
                walker.walk();

                StringBuilder errDetails = new StringBuilder();
                if (preWalkStats.numSpecialFiles > 0) {
                    errDetails.append("\nNumber of special files : ").append(preWalkStats.numSpecialFiles);
                }
                if (preWalkStats.numFilesWithNoReadPerms > 0) {
                    errDetails.append("\nNumber of files with no read perms : ").append(preWalkStats.numFilesWithNoReadPerms);
                }
                if (preWalkStats.numFilePathsWithInvalidChars > 0) {
                    errDetails.append("\nNumber of file paths with invalid chars: ").append(preWalkStats.numFilePathsWithInvalidChars);
                }
                if (preWalkStats.numLongFilePaths > 0) {
                    errDetails.append("\nNumber of files with long paths : ").append(preWalkStats.numLongFilePaths);
                }
                if (preWalkStats.numDirsWithNoSearchPerms > 0) {
                    errDetails.append("\nNumber of dirs with no search/exec perms : ").append(preWalkStats.numDirsWithNoSearchPerms);
                }
                if (preWalkStats.numFilesWithSizeGreaterThanLimit > 0) {
                    errDetails.append("\nNumber of files with size greater than max limit : ").append(preWalkStats.numFilesWithSizeGreaterThanLimit);
                }
                if (errDetails.length() > 0) {
                    future.completeExceptionally(new IllegalStateException(errDetails.toString()));
                } else {
                    future.complete(null);
                }
            } catch (Throwable ex) {
                LOG.error("Manifest pre-walk check failed with exception", ex);
                future.completeExceptionally(ex);
            }
        });
        return future;
    }

    /**
     * Plain, unsynchronized counters; they are written only from the pre-walk thread.
     */
    private static class PreWalkStats {

        private long numDirsToProcess;
        private long numFilesToProcess;
        private long bytesToProcess;
        private long numSpecialFiles;
        private long numLongFilePaths;
        private long numFilesWithNoReadPerms;
        private long numDirsWithNoSearchPerms;
        private long numFilePathsWithInvalidChars;
        private long numFilesWithSizeGreaterThanLimit;


        void updateNumDirsToProcess() {
            this.numDirsToProcess += 1;
        }

        void updateNumFilesToProcess() {
            this.numFilesToProcess += 1;
        }

        void updateBytesToProcess(long size) {
            this.bytesToProcess += size;
        }

        void updateNumSpecialFiles() {
            this.numSpecialFiles += 1;
        }

        void upadateNumLongFilePaths() {
            this.numLongFilePaths += 1;
        }

        void updateNumFilesWithNoReadPerms() {
            this.numFilesWithNoReadPerms += 1;
        }

        void updateNumDirsWithNoSearchPerms() {
            this.numDirsWithNoSearchPerms += 1;
        }

        void updateNumFilePathsWithInvalidChars() {
            this.numFilePathsWithInvalidChars += 1;
        }

        void updateNumFilesWithSizeGreaterThanLimit() {
            this.numFilesWithSizeGreaterThanLimit += 1;
        }
    }

    /**
     * Visitor class for walking the filesystem to gather stats and to check for errors
     */
    private class PreWalkVisitor implements FsVisitorDelegate {

        @Override
        public boolean preVisitDirectory(Path dir, BasicFileAttributes fileAttr) {
            if (!Files.isExecutable(dir)) {
                logErr("Dir, " + dir + ", does not have search/exec permissions");
                preWalkStats.updateNumDirsWithNoSearchPerms();
                return false;
            }
            preWalkStats.updateNumDirsToProcess();
            return true;
        }

        @Override
        public void visitFile(Path file, BasicFileAttributes fileAttr) {
            if (!fileAttr.isRegularFile()) {
                logErr("File, " + file + ", is not a regular file");
                preWalkStats.updateNumSpecialFiles();
                return;
            }
            if (!Files.isReadable(file)) {
                logErr("File, " + file + ", does not have read permissions");
                preWalkStats.updateNumFilesWithNoReadPerms();
                return;
            }
            // The name checks apply to the object name FileManifest derives for the file, not to
            // the raw path.
            String objectName = FileManifest.getEffectivePath(fsRoot, file).toString();
            if (objectName.contains("\n") || objectName.contains("\r")) {
                logErr("For file, " + file + ", path contains newline or carriage return chars");
                preWalkStats.updateNumFilePathsWithInvalidChars();
                return;
            }
            byte[] utf8Bytes = objectName.getBytes(StandardCharsets.UTF_8);
            // Measured in UTF-8 bytes. For example, 600 characters that each take 2 bytes make
            // 1200 bytes, which exceeds the default of 1024 even though it is only 600 characters.
            if (utf8Bytes.length > maxObjectNameLength) {
                logErr("For file, " + file + ", path length is too long for object storage. Max allowed is " + maxObjectNameLength);
                preWalkStats.upadateNumLongFilePaths();
                return;
            }
            // the size limit is checked against Files.size(file) rather than fileAttr.size()
            long fileSize = 0;
            try {
                fileSize = Files.size(file);
            } catch (IOException e) {
                throw new RuntimeException("Failed to retrieve size for file, " + file, e);
            }
            // An oversized file does not return early. It is counted as a problem and also added
            // to the file and byte totals.
            if (fileSize > maxObjectSize) {
                logErr("For file, " + file + " size = " + fileSize + ", is greater than the max allowed size of, " + maxObjectSize);
                preWalkStats.updateNumFilesWithSizeGreaterThanLimit();
            }
            preWalkStats.updateNumFilesToProcess();
            // The byte total uses fileAttr.size(), while the limit above uses Files.size.
            preWalkStats.updateBytesToProcess(fileAttr.size());
        }

    }

    /**
     * Each problem goes both to standard output, prefixed with "ERROR : ", and to the log.
     */
    private static void logErr(String msg) {
        System.out.println("ERROR : " + msg);
        LOG.error(msg);
    }
}
