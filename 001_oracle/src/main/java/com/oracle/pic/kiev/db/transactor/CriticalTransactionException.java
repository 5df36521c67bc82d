/*
 * Checked exception for critical transaction failures, carrying a message and optionally a cause.
 */
package com.oracle.pic.kiev.db.transactor;

public class CriticalTransactionException extends Exception {

    public CriticalTransactionException(String message) {
        super(message);
    }

    public CriticalTransactionException(String message, Throwable cause) {
        super(message, cause);
    }
}
