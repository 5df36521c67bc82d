/*
 * Update-conflict snapshot metadata exception carrying only a caller-supplied message, no cause.
 */
package com.oracle.pic.kiev.snapshot.exceptions;

public class SnapshotMetadataUpdateConflictException extends SnapshotMetadataException {

    public SnapshotMetadataUpdateConflictException(String msg) {
        super(msg);
    }
}
