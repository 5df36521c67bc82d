package com.oracle.pic.kiev;

import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;

import java.util.Date;

/**
 * The Kiev transaction object.
 */
public interface Transaction extends QuietlyCloseable {
    /** Toggle the trace mode for the transaction. */
    void setTrace(boolean trace);

    /** Dump/flush the private transaction cache. */
    void dump();

    /** Abort the transaction. */
    void abort();

    /** Commit the transaction. */
    void commit() throws DuplicateKeyException, CommitConflictException;

    /** Return the transaction ID for this transaction. */
    long getTransactionID();

    /** Return the start transaction ID for this transaction. */
    long getStartTransactionID();

    /** The current state of the transaction. */
    State getState();

    /** The time that the transaction was begun. */
    Date getBeginTime();

    /** The time that the transaction was closed/stopped. */
    Date getEndTime();

    /**
     * Values reported by getState.
     */
    enum State {
        IN_FLIGHT,
        COMMITTED,
        ABORTED,
        FAILED,
    }

    /**
     * Implicitly public static final. It is a boxed Long, so compare it to other Long objects with
     * equals rather than ==.
     */
    Long TIMESTAMP_NOW = -1L;
}
