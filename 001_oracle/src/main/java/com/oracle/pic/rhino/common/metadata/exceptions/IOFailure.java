/*
 * Unchecked, so metadata I/O errors propagate without throws clauses while keeping the underlying
 * cause.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

/**
 * An I/O error while reading or writing metadata, e.g. a metadata file that cannot be created.
 */
public class IOFailure extends RuntimeException {
    public IOFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
