package com.oracle.pic.kiev.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.ReadResult;

import java.util.Comparator;
import java.util.Iterator;

/**
 * ReadResult implementation that merges two other read results.
 * <p>
 * The source ReadResults must be ordered according to the given index and
 * reads direction.  This code does not (cannot) check the order of the input
 * ReadResults.  Use this class with caution.
 */
public class MergedReadResult implements ReadResult {
    private final ReadResult resultOne;
    private final ReadResult resultTwo;

    private final Iterator<ColumnValueSet> results;

    public MergedReadResult(ReadResult resultOne, ReadResult resultTwo, ColumnSetDescription index,
            Bucket.Direction dir) {
        this.resultOne = resultOne;
        this.resultTwo = resultTwo;
        // Each input must already be ordered by this same comparator, or the output order is
        // undefined. If both arguments are the same object, the set keeps it once and its rows are
        // read once. Which side comes first on equal keys is not specified.
        this.results = Iterators.mergeSorted(ImmutableSet.of(resultOne, resultTwo), comparator(index, dir));
    }

    @Override
    public boolean hasNext() {
        boolean hasNext = results.hasNext();
        // Running out closes both inputs, including the one that ran dry earlier.
        if (!hasNext) {
            close();
        }
        return hasNext;
    }

    @Override
    public ColumnValueSet next() {
        return results.next();
    }

    @Override
    public void close() {
        resultOne.close();
        resultTwo.close();
    }

    /**
     * Rows are compared on the index columns only. DESCENDING flips the sign so that larger keys
     * come out first.
     */
    private final Comparator<ColumnValueSet> comparator(final ColumnSetDescription index, final Bucket.Direction dir) {
        return new Comparator<ColumnValueSet>() {
            @Override
            public int compare(ColumnValueSet left, ColumnValueSet right) {
                int ret = left.compareColumns(index, right);
                if (dir == Bucket.Direction.DESCENDING) {
                    ret = -ret;
                }
                return ret;
            }
        };
    }
}
