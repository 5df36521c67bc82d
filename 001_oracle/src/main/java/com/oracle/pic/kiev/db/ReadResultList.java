/*
 * Adapts an in-memory list of rows to the ReadResult interface by passing hasNext and next
 * straight to the list's iterator.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.ReadResult;

import java.util.Iterator;
import java.util.List;

/**
 * A ReadResult over rows already read into a list; closing it releases nothing.
 */
public class ReadResultList implements ReadResult {

    private final Iterator<ColumnValueSet> iterator;

    /**
     * The iterator is taken once here, so an instance can be walked through only once.
     */
    public ReadResultList(List<ColumnValueSet> results) {
        iterator = results.iterator();
    }

    @Override public void close() {
        // nothing to do here
    }

    @Override public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override public ColumnValueSet next() {
        return iterator.next();
    }
}
