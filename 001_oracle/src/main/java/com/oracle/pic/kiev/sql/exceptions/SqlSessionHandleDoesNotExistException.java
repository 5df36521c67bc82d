package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception thrown by statements such as
 * - CREATE OR REPLACE FUNCTION my_function when my_function does not have standalone in-database function created.
 */
public class SqlSessionHandleDoesNotExistException extends SqlSessionException {
    /**
     * Keeps the failing statement and the driver's SQLException; sqlText may be null, and toString
     * then skips it.
     */
    public SqlSessionHandleDoesNotExistException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
