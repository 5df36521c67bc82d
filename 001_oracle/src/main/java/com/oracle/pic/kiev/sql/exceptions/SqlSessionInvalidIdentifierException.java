package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception thrown by statements such as
 * - SELECT foo_nonexistent FROM bar_nonexistent;
 * - DROP TABLE nonexistent_table;
 * - DROP VIEW nonexistent_view;
 */
public class SqlSessionInvalidIdentifierException extends SqlSessionException {
    /**
     * Keeps the failing statement, so toString shows which identifier or object name could not be
     * resolved.
     */
    public SqlSessionInvalidIdentifierException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
