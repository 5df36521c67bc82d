package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exceptions for SQL commands like:
 *  - DELETE FROM nonexistent_table;
 *  and
 *  - DROP TABLE nonexistent_table;
 */
public class SqlSessionTableDoesNotExistException extends SqlSessionException {
  /**
   * Carries the statement that named the table, plus the driver's SQLException as cause.
   */
  public SqlSessionTableDoesNotExistException(String message, String sqlText, SQLException cause) {
    super(message, sqlText, cause);
  }
}
