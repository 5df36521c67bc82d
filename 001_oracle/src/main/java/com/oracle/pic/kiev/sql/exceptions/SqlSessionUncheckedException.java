package com.oracle.pic.kiev.sql.exceptions;

/**
 * Unchecked version of exceptions deriving from {@link com.oracle.pic.kiev.sql.exceptions.SqlSessionException}.
 */
public class SqlSessionUncheckedException extends RuntimeException {
    /**
     * Extends RuntimeException, so callers need not declare it; it has no sqlText field.
     */
    public SqlSessionUncheckedException(String message, Exception cause) {
        super(message, cause);
    }
}
