package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Failure to run
 * - DROP DATABASE mydb; on non-empty mydb,
 * - DROP ROLE tx?ddl on non-empty role with active connections.
 */
public class SqlSessionNonEmptySchemaException extends SqlSessionException {
    /**
     * Keeps the failing DROP statement and the driver's SQLException, so toString reports both.
     */
    public SqlSessionNonEmptySchemaException(String message, String sqlText, SQLException cause) {
        super(message, sqlText, cause);
    }
}
