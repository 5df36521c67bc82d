package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception for SQL commands attempting to create duplicate indices or constraints.
 */
public class SqlSessionDuplicateKeyException extends SqlSessionException {
    /**
     * Keeps both the statement and the driver's SQLException, so callers can report which object
     * clashed.
     */
    public SqlSessionDuplicateKeyException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
