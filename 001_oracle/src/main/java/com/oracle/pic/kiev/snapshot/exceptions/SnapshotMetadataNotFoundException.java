/*
 * Checked exception naming the bucket whose snapshot metadata was not found, without a cause.
 */
package com.oracle.pic.kiev.snapshot.exceptions;

public class SnapshotMetadataNotFoundException extends SnapshotMetadataException {

    public SnapshotMetadataNotFoundException(long bucketId) {
        super("Snapshot metadata for bucket " + bucketId + " is not found.");
    }
}
