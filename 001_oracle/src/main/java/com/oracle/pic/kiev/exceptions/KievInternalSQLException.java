/*
 * Internal error that also records the SQL text that failed, accepting any Exception, an
 * SQLException or no cause.
 */
package com.oracle.pic.kiev.exceptions;

import com.google.common.base.Preconditions;

import java.sql.SQLException;

public class KievInternalSQLException extends KievInternalException {
    private String sqlText;

    public KievInternalSQLException(String message, String sqlText, Exception cause) {
        super(message, cause);
        // checkNotNull throws NullPointerException on a null sqlText, so every constructor leaves
        // sqlText non-null.
        this.sqlText = Preconditions.checkNotNull(sqlText);
    }

    public KievInternalSQLException(String message, String sqlText, SQLException cause) {
        super(message, cause);
        this.sqlText = Preconditions.checkNotNull(sqlText);
    }

    public KievInternalSQLException(String message, String sqlText) {
        super(message);
        this.sqlText = Preconditions.checkNotNull(sqlText);
    }

    @Override
    public String toString() {
        String str;
        if (null != sqlText) {
            // %n is the platform line separator, and a missing cause prints as "null". For
            // example, message "insert failed" with no cause gives the message, "with SQL
            // command:", the SQL and "null" on four lines.
            str = String.format("%s%nwith SQL command:%n%s%n%s%n", this.getMessage(),
                    sqlText,
                    this.getCause());
        } else {
            str = String.format("%s%n%s%n", this.getMessage(),
                    this.getCause());
        }
        return str;
    }
}
