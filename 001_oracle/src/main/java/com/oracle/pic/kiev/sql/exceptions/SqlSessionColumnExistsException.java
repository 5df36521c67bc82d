package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception for SQL command "CREATE TABLE foo (id INT PRIMARY KEY, id INT);"
 * or "ALTER TABLE foo ADD (id INT);".
 */
public class SqlSessionColumnExistsException extends SqlSessionException {
    /**
     * Carries the failing statement, so toString shows which CREATE or ALTER hit the clash.
     */
    public SqlSessionColumnExistsException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
