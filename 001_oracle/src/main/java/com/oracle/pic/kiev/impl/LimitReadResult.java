package com.oracle.pic.kiev.impl;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.ReadResult;

import java.util.NoSuchElementException;

/**
 * ReadResult implementation that wraps another ReadResult and terminates at a
 * specified length.
 */
public class LimitReadResult implements ReadResult {
    private final ReadResult readResult;
    private final int limit;
    private int rowsRead = 0;

    /**
     * Create a new LimitReadResult based on the given ReadResult and limit.
     * The limit specifies the number of rows to read.
     */
    public LimitReadResult(ReadResult readResult, int limit) {
        this.readResult = Preconditions.checkNotNull(readResult, "readResult must not be null");
        this.limit = limit;
        // A limit of zero or below throws IllegalArgumentException.
        Preconditions.checkArgument(limit > 0, "limit must be positive");
    }

    @Override
    public boolean hasNext() {
        // The limit is checked first, so the wrapped result is not asked for more once enough rows
        // were returned. With limit 3, the fourth hasNext returns false and closes it even if rows
        // remain.
        boolean hasNext = rowsRead < limit && readResult.hasNext();

        if (!hasNext) {
            // If there are no more rows to read, close the wrapped ReadResult.
            close();
        }
        return hasNext;
    }

    @Override
    public ColumnValueSet next() {
        // Goes through hasNext so an exhausted or capped result is closed before the exception is
        // thrown.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ColumnValueSet next = readResult.next();
        rowsRead++;
        return next;
    }

    @Override
    public void close() {
        readResult.close();
    }
}
