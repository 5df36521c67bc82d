package com.oracle.pic.kiev.sql.exceptions;

import java.sql.SQLException;

/**
 * Exception for SQL commands like:
 *  - DROP SEQUENCE some_sequence;
 *  and
 *  - SELECT nonexistent_sequence.NEXTVAL FROM DUAL;
 */
public class SqlSessionSequenceDoesNotExistException extends SqlSessionException  {
  /**
   * Keeps the statement naming the sequence, so toString shows which sequence reference failed.
   */
  public SqlSessionSequenceDoesNotExistException(String message, String sqlText, SQLException cause) {
    super(message, sqlText, cause);
  }
}
