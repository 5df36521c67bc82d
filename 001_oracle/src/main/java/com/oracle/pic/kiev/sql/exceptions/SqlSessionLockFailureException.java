package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception when certain commands times out when trying to get a lock:
 * - CREATE TABLE
 * - DROP TABLE
 */
public class SqlSessionLockFailureException extends SqlSessionException {
    /**
     * Carries the statement whose lock attempt failed, plus the driver's SQLException as cause.
     */
    public SqlSessionLockFailureException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
