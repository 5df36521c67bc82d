package com.oracle.pic.kiev.impl;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.ReadResult;

import java.util.Iterator;

/**
* Turn an iterator along with some additional methods to make it into a read result.
 */
public class IteratorReadResult implements ReadResult {
    private final Iterator<ColumnValueSet> values;

    /**
     * Package-private; a null iterator fails here with a NullPointerException instead of on the
     * first hasNext or next.
     */
    IteratorReadResult(Iterator<ColumnValueSet> values) {
        this.values = Preconditions.checkNotNull(values);
    }

    @Override
    public boolean hasNext() {
        return values.hasNext();
    }

    @Override
    public ColumnValueSet next() {
        return values.next();
    }

    @Override
    public void close() {
        // Do nothing, there is nothing to release
    }

}
