/*
 * Checked base exception for SQL session failures. Every constructor chains to the three-argument
 * one, so sqlText and cause may each be null.
 */
package com.oracle.pic.kiev.sql.exceptions;

import com.google.common.base.Joiner;

/**
 * Checked exception for SQL session failures, optionally carrying the SQL text that failed.
 */
public class SqlSessionException extends Exception {

    private final String sqlText;

    public SqlSessionException(String message) {
        this(message, null, null);
    }

    public SqlSessionException(String message, Exception cause) {
        this(message, null, cause);
    }

    public SqlSessionException(String message, String sqlText, Exception cause) {
        super(message, cause);
        this.sqlText = sqlText;
    }

    public String sqlText() { return sqlText; }

    @Override
    public String toString() {
        // skipNulls drops a null sqlText or cause, but the label line always stays: a message m
        // with nothing else prints as m, a newline, then "with SQL command:".
        return Joiner.on('\n').skipNulls().join(getMessage(),"with SQL command:", sqlText, getCause());
    }
}
