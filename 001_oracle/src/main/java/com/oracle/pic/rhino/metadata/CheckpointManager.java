/*
 * Remembers which files already have checksums, so a scan can reuse earlier results instead of
 * reading the data again. Each result is appended as a JSON line to a checkpoint file under the
 * filesystem root. It is also held in two concurrent maps, one for regular entries and one for
 * multipart entries, keyed by the file key from the file's attributes. init must run first: it
 * starts the appender and replays the file, keeping only entries whose path still exists and
 * keying them by that file's current key. shouldComputeChecksum then returns a cached item when
 * modification time and size still match, and the update methods record new results.
 */
package com.oracle.pic.rhino.metadata;

import static com.oracle.pic.rhino.metadata.model.FileManifest.getEffectivePath;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.rhino.metadata.config.LogObscure;
import com.oracle.pic.rhino.metadata.config.PathConstants;
import com.oracle.pic.rhino.metadata.model.CheckpointItem;
import com.oracle.pic.rhino.metadata.model.FileManifest.FileEntry;
import com.oracle.pic.rhino.metadata.model.FileManifest.MultipartFileEntry;
import com.oracle.pic.rhino.metadata.model.FileManifest.MultipartItem;
import com.oracle.pic.rhino.metadata.utils.QueuedFileAppender;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains a checkpoint of files that were processed. It is used to prevent repeatedly processing
 * files.
 * <p>
 * Checkpoints are written to an append only file and cached in memory keyed by the file's inode
 * key.
 * <p>
 * This returns file manifest entries so that the output of a cache hit is indistinguishable from the
 * output when a file is actually processed.
 */
class CheckpointManager implements AutoCloseable {

  /**
   * In-memory checkpoint entry for a regular file, keyed by its inode file key.
   */
  private static class InodeFileEntry {

    /**
     * fileKey is the string form of the attribute file key. lastModTime must be in milliseconds,
     * because the match checks compare it with lastModifiedTime().toMillis().
     */
    String fileKey;
    String md5;
    long lastModTime;
    long size;

    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      InodeFileEntry that = (InodeFileEntry) o;
      return lastModTime == that.lastModTime &&
        size == that.size &&
        Objects.equals(fileKey, that.fileKey) &&
        Objects.equals(md5, that.md5);
    }

    public int hashCode() {
      return Objects.hash(fileKey, md5, lastModTime, size);
    }

    public String toString() {
      return "InodeFileEntry{" +
        "fileKey='" + fileKey + '\'' +
        ", md5='" + md5 + '\'' +
        ", lastModTime=" + lastModTime +
        ", size=" + size +
        '}';
    }

    InodeFileEntry(String fileKey, String md5, long lastModTime, long size) {
      this.fileKey = fileKey;
      this.md5 = md5;
      this.lastModTime = lastModTime;
      this.size = size;
    }

    /**
     * The key comes from the attributes, while md5, time and size come from the manifest entry. A
     * later match therefore compares the file's current attributes against the values recorded
     * when the checksum was made.
     */
    static InodeFileEntry fromFileEntry(BasicFileAttributes fileAttr, FileEntry fe) {
      return new InodeFileEntry(fileAttr.fileKey().toString(), fe.getMd5(), fe.getLastModifiedTime(), fe.getSize());
    }

    /**
     * Rejects attributes whose key differs from the one the entry was stored under. The path is
     * supplied by the caller rather than stored, so the cached data is rendered under whatever
     * path the caller passes.
     */
    FileEntry toFileEntry(BasicFileAttributes fileAttr, Path entryPath) {
      if (!fileKey.equals(fileAttr.fileKey().toString())) {
        throw new IllegalArgumentException("Passed in file attr, does not match filekey");
      }
      return new FileEntry(entryPath.toString(), md5, lastModTime, size);
    }
  }

  /**
   * Multipart counterpart of InodeFileEntry: it wraps the regular fields plus the checksum of
   * checksums and the part list, and matching uses only the wrapped time and size.
   */
  private static class InodeMpFileEntry {

    InodeFileEntry inodeFileEntry;
    String checksumOfChecksums;
    List<MultipartItem> parts;

    InodeMpFileEntry(InodeFileEntry inodeFileEntry, String checksumOfChecksums, List<MultipartItem> parts) {
      this.inodeFileEntry = inodeFileEntry;
      this.checksumOfChecksums = checksumOfChecksums;
      this.parts = parts;
    }

    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      InodeMpFileEntry that = (InodeMpFileEntry) o;
      return Objects.equals(inodeFileEntry, that.inodeFileEntry) &&
        Objects.equals(checksumOfChecksums, that.checksumOfChecksums) &&
        Objects.equals(parts, that.parts);
    }

    public int hashCode() {
      return Objects.hash(inodeFileEntry, checksumOfChecksums, parts);
    }

    public String toString() {
      return "InodeMpFileEntry{" +
        "inodeFileEntry=" + inodeFileEntry +
        ", checksumOfChecksums='" + checksumOfChecksums + '\'' +
        ", parts=" + parts +
        '}';
    }

    static InodeMpFileEntry fromMpFileEntry(BasicFileAttributes fileAttr, MultipartFileEntry mpe) {
      InodeFileEntry ife = InodeFileEntry.fromFileEntry(fileAttr, mpe.getFileEntry());
      return new InodeMpFileEntry(ife, mpe.getChecksumOfChecksums(), mpe.getParts());
    }

    /**
     * Throws through toFileEntry when the key differs; otherwise it builds a new multipart entry
     * and fills it with the stored parts.
     */
    MultipartFileEntry toMpFileEntry(BasicFileAttributes fileAttr, Path entryPath) {
      FileEntry fe = inodeFileEntry.toFileEntry(fileAttr, entryPath);
      MultipartFileEntry mpfe = new MultipartFileEntry(fe, checksumOfChecksums);
      mpfe.addItems(parts);
      return mpfe;
    }
  }

  private static final Logger LOG = LoggerFactory.getLogger(CheckpointManager.class);
  private final Path fsRoot;
  private final Path checkpointFilePath;
  private final ObjectMapper mapper;
  /**
   * Both maps are written by the update methods and by replay, and read by the match checks.
   * Nothing ever removes entries, so they grow with every distinct file key recorded.
   */
  private final ConcurrentMap<String, InodeFileEntry> fileChecksums;
  private final ConcurrentMap<String, InodeMpFileEntry> multipartChecksums;
  private final QueuedFileAppender fileAppender;

  CheckpointManager(Path fsRoot) {
    this.fsRoot = fsRoot;
    this.checkpointFilePath = PathConstants.getManifestCheckpoint(fsRoot);
    // The appender is created here but is started only in init.
    this.fileAppender = new QueuedFileAppender(checkpointFilePath);
    this.mapper = new ObjectMapper();
    this.fileChecksums = new ConcurrentHashMap<>();
    this.multipartChecksums = new ConcurrentHashMap<>();
  }

  /**
   * Starts the checkpoint file appender and loads all existing checkpoint data.
   */
  public synchronized void init() {
    LOG.info("Starting checkpoint manager");
    fileAppender.init();
    // Until replay fills the maps, every lookup misses and shouldComputeChecksum returns empty for
    // every file.
    readAllCheckpointData();
  }

  /**
   * Stops the checkpoint file appender and waits for it to finish.
   */
  public void stopAndWait() {
    try {
      // Blocks until the appender's stop future completes; an interruption or a failure inside the
      // appender surfaces as an unchecked exception.
      fileAppender.stop().get();
    } catch (InterruptedException | ExecutionException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void close() throws Exception {
    LOG.info("Closing out checkpoint manager");
    // Only delegates to the appender; stopAndWait is the method that blocks on its stop future.
    fileAppender.close();
  }

  /**
   * Update checkpoint for a file path and FileManifestEntry output.
   */
  CheckpointItem updateCheckpoint(Path absolutePath, BasicFileAttributes fileAttr, FileEntry entry) {
    // The map is updated before the line is serialized. If serialization fails, the in-memory
    // entry stays while nothing reaches the file, so the hit is lost after a restart.
    InodeFileEntry ife = InodeFileEntry.fromFileEntry(fileAttr, entry);
    fileChecksums.put(ife.fileKey, ife);
    CheckpointItem checkpointItem = new CheckpointItem();
    // Replay resolves this stored path to check that the file exists and to read its current key.
    checkpointItem.setFilePath(absolutePath.toString());
    checkpointItem.setFileEntry(entry);
    try {
      fileAppender.append(mapper.writeValueAsString(checkpointItem));
    } catch (JsonProcessingException ex) {
      LOG.error("JSON serialization error for regular checkpoint item", ex);
      throw new RuntimeException(ex);
    }
    return checkpointItem;
  }

  /**
   * Update multipart file manifest entry
   */
  CheckpointItem updateMultipartCheckpoint(Path absolutePath, BasicFileAttributes fileAttr,
    MultipartFileEntry entry) {
    // Uses the same key scheme as the regular map, so a file recorded both ways would appear in
    // both maps.
    InodeMpFileEntry impe = InodeMpFileEntry.fromMpFileEntry(fileAttr, entry);
    multipartChecksums.put(impe.inodeFileEntry.fileKey, impe);
    CheckpointItem checkpointItem = new CheckpointItem();
    checkpointItem.setFilePath(absolutePath.toString());
    checkpointItem.setMultipartFileEntry(entry);
    try {
      fileAppender.append(mapper.writeValueAsString(checkpointItem));
    } catch (JsonProcessingException ex) {
      LOG.error("JSON serialization error for multipart checkpoint item", ex);
      throw new RuntimeException(ex);
    }
    return checkpointItem;
  }

  /**
   * Returns the cached checkpoint item if the file's modify time and size match the cached entry,
   * or empty if the checksum should be computed.
   */
  Optional<CheckpointItem> shouldComputeChecksum(Path filePath, BasicFileAttributes fileAttr) {
    // Example: a cached regular entry with lastModTime 1000 and size 42 is reused only when the
    // attributes report 1000 ms and 42 bytes. If only the time changes, the lookup misses and the
    // result is empty. The md5 itself is never rechecked.
    String fileKey = fileAttr.fileKey().toString();

    // A regular hit takes precedence; the multipart map is consulted only when there is none. The
    // map is read again after the check, which is safe because entries are never removed.
    if (isRegularFileMatch(fileAttr)) {
      InodeFileEntry ife = fileChecksums.get(fileKey);
      FileEntry fileEntry = ife.toFileEntry(fileAttr, getEffectivePath(fsRoot, filePath));
      // The given filePath is stored unchanged, while the entry inside carries the path from
      // getEffectivePath; null fills the slot of the kind not used.
      CheckpointItem item = new CheckpointItem(filePath.toString(), fileEntry, null);
      return Optional.of(item);
    } else if (isMultipartFileMatch(fileAttr)) {
      InodeMpFileEntry impe = multipartChecksums.get(fileKey);
      MultipartFileEntry mpEntry = impe.toMpFileEntry(fileAttr, getEffectivePath(fsRoot, filePath));
      CheckpointItem item = new CheckpointItem(filePath.toString(), null, mpEntry);
      return Optional.of(item);
    }
    return Optional.empty();
  }

  private void readAllCheckpointData() {
    LOG.info("Reading all checkpoint data");
    System.out.println("Reading all checkpoint data. This might take a while depending on checkpoint log size.");
    // If the checkpoint file cannot be opened or read, the outer catch rethrows, so init fails
    // instead of starting with an empty cache.
    try (BufferedReader reader = new BufferedReader(new FileReader(checkpointFilePath.toFile()))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // Each line holds one JSON CheckpointItem, and one unparsable line aborts the whole
        // replay.
        CheckpointItem checkpointItem = mapper.readValue(line, CheckpointItem.class);
        Path filePath = Paths.get(checkpointItem.getFilePath());
        // Entries whose path no longer exists are skipped, so deleted files drop out of the cache.
        // A later line for the same key overwrites an earlier one.
        if (Files.exists(filePath)) {

          BasicFileAttributes fileAttr;
          try {
            fileAttr = Files.readAttributes(filePath, BasicFileAttributes.class);
          } catch (IOException ex) {
            LOG.error("Failed to read file attributes for file, {}",
              LogObscure.obscureCustomerData(filePath.toString()));
            throw new RuntimeException(ex);
          }
          // The key is read from the file as it is now, so an entry follows the current file at
          // that path; time and size are still compared before reuse.
          String fileKey = fileAttr.fileKey().toString();

          // A line without a regular entry is treated as multipart.
          if (checkpointItem.getFileEntry() != null) {
            fileChecksums.put(fileKey, InodeFileEntry.fromFileEntry(fileAttr, checkpointItem.getFileEntry()));
          } else {
            multipartChecksums.put(fileKey, InodeMpFileEntry.fromMpFileEntry(fileAttr, checkpointItem.getMultipartFileEntry()));
          }
        }
      }
    } catch (Exception e) {
      LOG.error("Failed to read checksum data", e);
      throw new RuntimeException(e);
    }
  }

  private boolean isRegularFileMatch(BasicFileAttributes fileAttr) {
    InodeFileEntry entry = fileChecksums.get(fileAttr.fileKey().toString());
    if (entry == null) {
      return false;
    }
    // Both values must be exactly equal, and time is compared at millisecond precision.
    return entry.lastModTime == fileAttr.lastModifiedTime().toMillis()
      && entry.size == fileAttr.size();
  }

  private boolean isMultipartFileMatch(BasicFileAttributes fileAttr) {
    InodeMpFileEntry entry = multipartChecksums.get(fileAttr.fileKey().toString());
    if (entry == null) {
      return false;
    }
    return entry.inodeFileEntry.lastModTime == fileAttr.lastModifiedTime().toMillis()
      && entry.inodeFileEntry.size == fileAttr.size();
  }

  @VisibleForTesting
  FileEntry getFileEntry(String path) {
    Path filePath = Paths.get(path);
    BasicFileAttributes fileAttr;
    try {
      fileAttr = Files.readAttributes(filePath, BasicFileAttributes.class);
    } catch (IOException ex) {
      LOG.error("Failed to read file attributes for file, {}",
        LogObscure.obscureCustomerData(filePath.toString()));
      throw new RuntimeException(ex);
    }
    InodeFileEntry ife = fileChecksums.get(fileAttr.fileKey().toString());
    FileEntry res = null;
    if (ife != null) {
      res = ife.toFileEntry(fileAttr, getEffectivePath(fsRoot, filePath));
    }
    return res;
  }
}
