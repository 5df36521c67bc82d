/*
 * Produces a checkpoint item for one file, reusing one from the checkpoint manager when it
 * supplies one, otherwise hashing the file with MD5 and recording the result through that manager.
 * Files above the configured multipart threshold are hashed part by part in one pass over a single
 * channel. That pass yields per-part digests, a whole-file digest and a digest of the part
 * digests, while smaller files get one whole-file digest. The progress monitor is told of every
 * byte read and of every file finished or skipped.
 */
package com.oracle.pic.rhino.metadata;

import com.oracle.pic.rhino.metadata.config.LogObscure;
import com.oracle.pic.rhino.metadata.config.ManifestConfiguration;
import com.oracle.pic.rhino.metadata.model.CheckpointItem;
import com.oracle.pic.rhino.metadata.model.FileManifest;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChecksumCalculator {

    private static final Logger LOG = LoggerFactory.getLogger(ChecksumCalculator.class);

    // Default read buffer size is 1MB
    private static final int DEFAULT_BUFFER_LEN = 1024 * 1024;

    private final ManifestConfiguration config;

    private final ProgressMonitor progressMonitor;

    private final CheckpointManager checkpointManager;

    ChecksumCalculator(ManifestConfiguration config,
                       CheckpointManager checkpointManager,
                       ProgressMonitor progressMonitor) {
        this.config = config;
        this.checkpointManager = checkpointManager;
        this.progressMonitor = progressMonitor;
    }

    /**
     * A present Optional from the checkpoint manager is returned as is with no file read;
     * otherwise the checksum is computed and the manager's update call supplies the returned item.
     */
    CheckpointItem calculate(Path filePath, BasicFileAttributes fileAttr) {

        Optional<CheckpointItem> checkpoint = checkpointManager.shouldComputeChecksum(filePath, fileAttr);

        if (!checkpoint.isPresent()) {
            LOG.debug("Calculating checksum for filePath: " + LogObscure.obscureCustomerData(filePath.toString()));

            //calculate checksum and update checkpoint
            CheckpointItem item;
            // Strictly greater: a file exactly at the threshold takes the single-digest path.
            if (fileAttr.size() > config.getMultipartThreshold()) {
                FileManifest.MultipartFileEntry entry = getChecksumOfChecksums(filePath, fileAttr);
                item = checkpointManager.updateMultipartCheckpoint(filePath, fileAttr, entry);
            } else {
                FileManifest.FileEntry entry = getMD5Hash(filePath, fileAttr);
                item = checkpointManager.updateCheckpoint(filePath, fileAttr, entry);
            }

            progressMonitor.updateFileCompleted();

            return item;
        } else {
            // The skipped file's full size is still counted so byte progress can reach the total.
            progressMonitor.updateFileAlreadyProcessed();
            progressMonitor.updateBytesAlreadyProcessed(fileAttr.size());
            return checkpoint.get();
         }
    }

    /**
     * Reads from the channel start up to its size at open time and stores the Base64 digest under
     * the effective path for the configured root, with modification time and size taken from the
     * passed attributes rather than from the read.
     */
    private FileManifest.FileEntry getMD5Hash(Path absoluteFilePath, BasicFileAttributes fileAttr) {
        Path effectivePath = FileManifest.getEffectivePath(config.getFsRoot(), absoluteFilePath);

        FileManifest.FileEntry entry;
        try (FileInputStream fis = new FileInputStream(absoluteFilePath.toFile());
             FileChannel fc = fis.getChannel()) {

            // A null extra digest means only this file's own MD5 is computed.
            String result = Base64.encodeBase64String(getMD5Hash(fc, fc.size(), null));

            entry = new FileManifest.FileEntry(
                     effectivePath.toString(),
                     result,
                     fileAttr.lastModifiedTime().toMillis(),
                     fileAttr.size());

        } catch (IOException ex) {
            throw new RuntimeException("failed to calculate MD5 hash for " + LogObscure.obscureCustomerData(absoluteFilePath.toString()), ex);
        }
        return entry;
    }

    /**
     * Builds a whole-file entry plus a list of numbered part digests and a combined checksum over
     * those parts, all from a single sequential read of the file.
     */
    private FileManifest.MultipartFileEntry getChecksumOfChecksums(Path absoluteFilePath, BasicFileAttributes fileAttr) {
        Path effectivePath = FileManifest.getEffectivePath(config.getFsRoot(), absoluteFilePath);
        long fileSize;
        long chunkSize = config.getMultipartPartSize();
        MessageDigest checksumOfChecksumsMd, fullFileMd;

        try {
            checksumOfChecksumsMd = MessageDigest.getInstance("MD5");
            fullFileMd = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            LOG.error("Failed to create md5 digest", ex);
            throw new RuntimeException("failed to create MD5 digest", ex);
        }
        List<FileManifest.MultipartItem> partItems = new ArrayList<>();

        // Part numbers start at 1 and rise by one per part.
        int partNum = 1;
        try (FileInputStream fis = new FileInputStream(absoluteFilePath.toFile());
             FileChannel fc = fis.getChannel()) {

            fileSize = fc.size();
            long bytesLeft = fileSize;
            // Each pass hashes the next part from the channel's current position, which the read
            // helper advances; e.g. a 2500-byte file with a 1024-byte part size gives parts of
            // 1024, 1024 and 452 bytes numbered 1 to 3.
            while (bytesLeft > 0) {
                long thisChunkSize = bytesLeft >= chunkSize ? chunkSize : bytesLeft;
                // fullFileMd is fed the same bytes as each part, so the whole-file digest needs no
                // second read.
                byte[] chunkMd = getMD5Hash(fc, thisChunkSize, fullFileMd);
                // The raw 16-byte part digest, not its Base64 text, goes into the combined digest.
                checksumOfChecksumsMd.update(chunkMd);
                partItems.add(new FileManifest.MultipartItem(partNum, Base64.encodeBase64String(chunkMd)));

                bytesLeft -= thisChunkSize;
                partNum++;
            }
        } catch (IOException ex) {
            throw new RuntimeException("failed to calculate MD5 hash for " + LogObscure.obscureCustomerData(absoluteFilePath.toString()), ex);
        }

        String fullFileChecksum = Base64.encodeBase64String(fullFileMd.digest());
        // The suffix is the part count, so the three-part example yields "<base64>-3"; an empty
        // file has no parts and ends in "-0".
        String checksumOfChecksums = Base64.encodeBase64String(checksumOfChecksumsMd.digest()) + "-" + partItems.size();

        // Size here is the channel size read at open, while the modification time comes from the
        // passed attributes.
        FileManifest.FileEntry fileEntry = new FileManifest.FileEntry(
                effectivePath.toString(),
                fullFileChecksum,
                fileAttr.lastModifiedTime().toMillis(),
                fileSize);

        FileManifest.MultipartFileEntry mpEntry = new FileManifest.MultipartFileEntry(fileEntry, checksumOfChecksums);
        mpEntry.addItems(partItems);

        return mpEntry;
    }

    /**
     * Hashes up to maxBytes from the channel's current position and returns that digest, stopping
     * early if a read returns zero or end of stream; each chunk read also goes to additionalDigest
     * when it is non-null.
     */
    private byte[] getMD5Hash(FileChannel fc, long maxBytes, MessageDigest additionalDigest) {
        ByteBuffer defaultBuf = ByteBuffer.allocate(DEFAULT_BUFFER_LEN);
        ByteBuffer buf;
        long numBytes;
        long numBytesRead = 0;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // When fewer than 1 MB are still wanted, a fresh buffer sized to exactly that
            // remainder is used, so the channel never moves past maxBytes into the next part; e.g.
            // maxBytes of 2.5 MB reads through the 1 MB buffer twice, then a 0.5 MB buffer.
            while (numBytesRead < maxBytes && (numBytes = fc.read(buf = ((maxBytes - numBytesRead >= DEFAULT_BUFFER_LEN) ?
                        defaultBuf : ByteBuffer.allocate((int)(maxBytes - numBytesRead))))) > 0) {
                numBytesRead += numBytes;
                buf.flip();
                md.update(buf);
                if (additionalDigest != null) {
                    // md.update left the position at the limit, so rewinding lets the second
                    // digest see the same bytes.
                    buf.rewind();
                    additionalDigest.update(buf);
                }
                // Resets position and limit so the shared 1 MB buffer can be filled again from
                // empty.
                buf.clear();
                progressMonitor.updateBytesProcessed(numBytes);
            }

            return md.digest();
        } catch (Exception ex) {
            throw new RuntimeException("failed to create MD5 digest: " + ex.getMessage());
        }
    }
}
