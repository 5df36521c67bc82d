package com.oracle.pic.kiev;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over get/scan results.
 * <p>
 * The caller should close this iterator when done with it to release resources or avoid resource leaks.
 * <p>
 * Any transactional resource can cause a conflict exception, something the caller is expected to deal with.
 */
public interface ReadResult extends Iterator<ColumnValueSet>, QuietlyCloseable {
    /**
     * Shared result with no rows: hasNext is always false, next throws NoSuchElementException, and
     * close does nothing. It can therefore be returned and closed any number of times.
     */
    ReadResult EMPTY = new ReadResult() {
        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public ColumnValueSet next() {
            throw new NoSuchElementException();
        }

        @Override
        public void close() {
        }
    };
}
