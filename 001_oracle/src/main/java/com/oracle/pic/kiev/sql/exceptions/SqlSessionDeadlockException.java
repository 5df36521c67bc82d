/*
 * Wraps a database deadlock SQLException as a checked SqlSessionException, keeping the failing SQL
 * text for toString.
 */
package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception for database's deadlock exceptions
 */
public class SqlSessionDeadlockException extends SqlSessionException {
    public SqlSessionDeadlockException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
