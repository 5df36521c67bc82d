/*
 * Abstract checked base for the snapshot metadata exceptions; the one-argument constructor
 * delegates with a null cause.
 */
package com.oracle.pic.kiev.snapshot.exceptions;

/**
 * Base class for snapshot metadata exceptions.
 */
public abstract class SnapshotMetadataException extends Exception {
    protected SnapshotMetadataException(String msg) {
        this(msg, null);
    }

    protected SnapshotMetadataException(String msg, Throwable t) {
        super(msg, t);
    }
}
