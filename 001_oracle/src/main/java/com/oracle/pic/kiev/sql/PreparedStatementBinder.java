/*
 * Binds an Oracle prepared statement's parameters; binding may throw SQLException.
 */
package com.oracle.pic.kiev.sql;

import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;

@FunctionalInterface
public interface PreparedStatementBinder {
    void bind(OraclePreparedStatement statement) throws SQLException;
}
