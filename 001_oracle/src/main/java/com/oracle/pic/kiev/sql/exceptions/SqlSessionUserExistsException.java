package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception when trying to add a new user with a name that already exists.
 * E.g. CREATE USER foo (already exists)
 */
public class SqlSessionUserExistsException extends SqlSessionException {
    /**
     * Keeps the CREATE USER statement and the driver's SQLException, so toString shows both.
     */
    public SqlSessionUserExistsException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
