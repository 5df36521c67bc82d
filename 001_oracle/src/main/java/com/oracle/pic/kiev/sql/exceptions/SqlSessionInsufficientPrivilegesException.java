package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception for SQL commands failing due to insufficient privileges.
 */
public class SqlSessionInsufficientPrivilegesException extends SqlSessionException {
    /**
     * The statement and the driver's SQLException pass through unchanged, so toString shows both.
     */
    public SqlSessionInsufficientPrivilegesException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
