/*
 * Checked exception reporting that snapshot metadata for a bucket id already exists, carrying the
 * underlying cause.
 */
package com.oracle.pic.kiev.snapshot.exceptions;

/**
 * Snapshot metadata already exists.
 */
public class SnapshotMetadataAlreadyExistsException extends SnapshotMetadataException {

    public SnapshotMetadataAlreadyExistsException(long bucketId, Throwable t) {
        super("Snapshot metadata for bucket " + bucketId + " already exists.", t);
    }
}
