package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception when a client tries to index a bucket index that has already been indexed.
 */
public class SqlSessionAlreadyIndexedException extends SqlSessionException {
    /**
     * The driver's SQLException is kept as the cause, and toString prints the failing SQL text.
     */
    public SqlSessionAlreadyIndexedException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
