package com.oracle.pic.kiev.sql.exceptions;

/**
 * Exception wrapping a client timeout, e.g. the query timed-out on the client side.
 */
public class SqlSessionClientTimeoutException extends SqlSessionException {

    /**
     * Unlike most of its siblings, the cause may be any Exception, not only a SQLException.
     */
    public SqlSessionClientTimeoutException(String message, String sqlText, Exception cause) {
        super(message, sqlText, cause);
    }
}
