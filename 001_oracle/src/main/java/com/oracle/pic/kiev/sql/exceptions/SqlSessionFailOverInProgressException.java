/*
 * Session exception that carries only a message, with no SQL text or cause.
 */
package com.oracle.pic.kiev.sql.exceptions;

public class SqlSessionFailOverInProgressException extends SqlSessionException {
    public SqlSessionFailOverInProgressException(String message) {
        super(message);
    }
}
