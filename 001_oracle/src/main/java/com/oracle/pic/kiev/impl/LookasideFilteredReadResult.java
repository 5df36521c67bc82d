package com.oracle.pic.kiev.impl;

import com.google.common.collect.Iterators;
import com.oracle.pic.kiev.BucketMetadata;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.ReadResult;

import java.util.Iterator;

/**
 * Take a raw read result with an associated bucket and produce a read result for a lookaside
 * read that checks modifications made to lookaside buckets.
 */
public class LookasideFilteredReadResult implements ReadResult {

    private final ReadResult readResult;
    private final Iterator<ColumnValueSet> values;

    public LookasideFilteredReadResult(ReadResult readResult, BucketMetadata bucket, Lookaside lookaside) {
        this.readResult = readResult;
        // The filter is lazy, so rows that the lookaside reports as not live are skipped only
        // while iterating. The lambda keeps bucket and lookaside for the life of this result.
        this.values = Iterators.filter(readResult, row -> lookaside.checkRowLive(bucket, row));
    }

    @Override
    public boolean hasNext() {
        // This may read and discard several dead rows from the wrapped result before answering.
        boolean hasNext = values.hasNext();

        if (!hasNext) {
            // If there are no more rows to read, close the wrapped ReadResult.
            close();
        }
        return hasNext;
    }

    @Override
    public ColumnValueSet next() {
        return values.next();
    }

    @Override
    public void close() {
        readResult.close();
    }
}
