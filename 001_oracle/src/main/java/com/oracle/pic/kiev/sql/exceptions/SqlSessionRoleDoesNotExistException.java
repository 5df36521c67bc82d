package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Errors we get for
 * - DROP ROLE DOESNOTEXIST
 * - GRANT DBA ON ROLE DOESNOTEXIST
 */
public class SqlSessionRoleDoesNotExistException extends SqlSessionException {
    /**
     * Carries the DROP or GRANT statement that named the role, plus the driver's SQLException.
     */
    public SqlSessionRoleDoesNotExistException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
