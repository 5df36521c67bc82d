/*
 * Produces a dry-run disposition report by checking each manifest entry against an object storage
 * bucket. generateReport walks the manifest and fetches each object's checksum with retries. It
 * writes one "TAG path" line per entry: P when the stored checksum matches the entry's MD5 or, for
 * multipart entries, its checksum of checksums. N marks a missing object, and C an object of that
 * name with a different checksum. A summary with the three counts and a timestamp follows, and the
 * caller's writer is neither flushed nor closed here.
 */
package com.oracle.pic.rhino.cli.utils;

import com.oracle.bmc.model.BmcException;
import com.oracle.pic.rhino.common.cli.CliCasperClient;
import com.oracle.pic.rhino.metadata.iterator.ManifestIterator;
import com.oracle.pic.rhino.metadata.iterator.ManifestIteratorRouter;
import com.oracle.pic.rhino.metadata.model.FileManifest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispositionReport {

    /**
     * Marks only the transient failures the retry policy repeats; any other exception ends the
     * lookup at once.
     */
    private static class RetryableObjectStorageException extends Exception {
        private RetryableObjectStorageException(final String message) {
            super(message);
        }
    }

    /**
     * Single-letter tags that start each report line and label the summary counts.
     */
    private final String TAG_PRESENT = "P";
    private final String TAG_NOT_PRESENT = "N";
    private final String TAG_NAME_COLLISION = "C";

    private final CliCasperClient adminClient;
    private final File manifestFile;
    private final String namespace;
    private final String bucket;

    /**
     * Shared by every entry line and the summary; a write failure is turned into a plain Exception
     * that stops the report.
     */
    private final BufferedWriter writer;

    private final RetryPolicy retryPolicy;
    
    // retry routines:
    // 100ms initial delay, 24hr max delay, 2.0 delay multiplier, 24hr retry window, +/- 25% jitter
    // 100 max retries, if none of the above limits are reached (retry always until other conditions are met)

    private static final Logger log = LoggerFactory.getLogger(DispositionReport.class);

    public DispositionReport(CliCasperClient adminClient,
                             File manifestFile,
                             String namespace,
                             String bucket,
                             BufferedWriter writer) {
        this.adminClient = adminClient;
        this.manifestFile = manifestFile;
        this.namespace = namespace;
        this.bucket = bucket;
        this.writer = writer;

        // Delays double from 100 ms (100, 200, 400, ...) with 25% jitter; retrying stops at 100
        // retries or 24 hours, whichever comes first, and only RetryableObjectStorageException
        // triggers a retry.
        this.retryPolicy = new RetryPolicy()
                .retryOn(RetryableObjectStorageException.class)
                .withBackoff(100, 24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS, 2.0)
                .withMaxDuration(24, TimeUnit.HOURS)
                .withJitter(0.25)
                .withMaxRetries(100);
    }

    private void entry(String tag, String filename) throws Exception {
        try {
            // Each line is the tag, one space and the object path, e.g. "N dir/file.txt".
            writer.write(tag + " " + filename + "\n");
        } catch (IOException e) {
            throw new Exception("failed to write to disposition file: " + e.getMessage());
        }
    }

    private void filePresent(String filename) throws Exception{
        entry(TAG_PRESENT, filename);
    }

    private void fileNotPresent(String filename) throws Exception {
        entry(TAG_NOT_PRESENT, filename);
    }

    private void nameCollision(String filename) throws Exception {
        entry(TAG_NAME_COLLISION, filename);
    }

    /**
     * Returns the checksum, or null for a 404 so the caller can report the object as not present.
     * Exceptions thrown inside the BmcException handler are not caught by the later catch clause,
     * which wraps only other lookup exceptions, and those are not retried.
     */
    private String getObjectChecksum(String object) throws Exception {
        try {
            return adminClient.getObjectChecksum(namespace, bucket, object);
        } catch (BmcException e) {
            if (e.getStatusCode() == 404) {
                return null;
            } else if (e.isTimeout()) {
                log.warn("object storage timeout");
                throw new RetryableObjectStorageException("timeout");
            } else if (e.getStatusCode() == -1) {
                log.warn("object storage connection error");
                throw new RetryableObjectStorageException("connection error");
            } else if (e.getStatusCode() / 100 == 5) {
                log.warn("object storage internal server error");
                throw new RetryableObjectStorageException("internal server error");
            } else {
                throw new Exception(
                        String.format("object storage exception for object %s: %s", object, e.getMessage())
                );
            }
        } catch (Exception e) {
            // other exceptions bubble up
            throw new Exception(
                    String.format("exception for object %s: %s", object, e.getMessage())
            );
        }
    }

    private String retryableGetObjectChecksum(String object) throws Exception {
        // The anonymous class below captures an effectively final copy of the argument.
        String finalObject = object;
        try {
            // Each attempt calls getObjectChecksum again; a null result from a 404 returns
            // normally and is not retried.
            return Failsafe.with(retryPolicy).get(
                    new Callable<String>() {
                    @Override
                        public String call() throws Exception {
                        return getObjectChecksum(finalObject);
                    }
                }
            );
        } catch (Exception e) {
            // Any exception that escapes the retries, including the last one after they run out,
            // is rewrapped with the "terminating dry-run" prefix, which aborts generateReport.
            throw new Exception(String.format("terminating dry-run in error: %s", e.getMessage()));
        }

    }

    public void generateReport() throws Exception {
        // generates a file with a parsable format
        // each line for each entry where tags specify lookup status
        String objChksumOfChksum;
        // These counts add up to the number of manifest entries, since each entry takes exactly
        // one of the three branches below.
        int numPresent = 0, numNotPresent = 0, numNameCollision = 0;
        // loop over the manifest
        try (ManifestIteratorRouter mIter = new ManifestIteratorRouter()){
            // Try-with-resources closes the iterator even if a lookup throws partway through;
            // lines already written for earlier entries remain.
            mIter.init(manifestFile);
            while (mIter.hasNext()) {
                // Reset per entry so a multipart value cannot carry over to a later single-part
                // entry.
                objChksumOfChksum = "";
                ManifestIterator.IterEntry entry = mIter.next();
                FileManifest.FileEntry fileEntry;
                // An entry carries either a plain file entry or a multipart entry, and only
                // multipart ones supply a checksum of checksums to accept.
                if (entry.getEntry().isPresent()) {
                    // Not a multipart entry
                    fileEntry = entry.getEntry().get();
                } else {
                    // Multipart manifest entry
                    fileEntry = entry.getMpEntry().get().getFileEntry();
                    objChksumOfChksum = entry.getMpEntry().get().getChecksumOfChecksums();
                }
                final String objName = fileEntry.getPath();
                final String objChksum = retryableGetObjectChecksum(objName);

                // A stored checksum equal to the entry's MD5 gives P, as does a multipart object
                // whose stored checksum is its checksum of checksums. Any other value gives C, and
                // a 404 gives N.
                if (objChksum == null) {
                    fileNotPresent(objName);
                    numNotPresent += 1;
                } else if (!objChksum.equals(fileEntry.getMd5()) && !objChksum.equals(objChksumOfChksum)){
                    // Ensure we check against the checksum of the file entry first
                    // And then we can check against the checksum of checksums
                    nameCollision(objName);
                    numNameCollision += 1;
                } else {
                    filePresent(objName);
                    numPresent += 1;
                }
            }
        }

        // generate summary into the disposition file
        final String timestampPattern = "yyyy-MM-dd hh:mm:ss z";
        // A fixed US English locale keeps the timestamp's text the same whatever the machine's
        // default locale is.
        final Locale currentLocale = new Locale("en", "US");

        SimpleDateFormat formatter = new SimpleDateFormat(timestampPattern, currentLocale);
        String timestamp = formatter.format(new Date());
        try {
            // Summary lines start with "###", unlike entry lines, which start with a tag letter,
            // so a parser can tell them apart.
            writer.write("#############  SUMMARY  #################\n");
            writer.write("### " + TAG_PRESENT + " present        : " + numPresent + "\n");
            writer.write("### " + TAG_NOT_PRESENT + " not present    : " + numNotPresent + "\n");
            writer.write("### " + TAG_NAME_COLLISION + " name collision : " + numNameCollision + "\n");
            writer.write("###\n");
            writer.write("### Generated " + timestamp +"\n");
            writer.write("#########################################\n");
        } catch (IOException e) {
            throw new Exception("failed to write to disposition file: " + e.getMessage());
        }
    }
}
