/*
 * Holds one page of mapped rows from a range read, the transaction it ran in, and an optional
 * cursor for the page after it. MappedValueBucket.rangeGet builds a page with no cursor when the
 * read returns no rows, and otherwise builds a cursor from the last row's keys. Passing that
 * cursor back to rangeGet(Page.Next) reads the next page starting just after those keys, with
 * exclusive bounding.
 */
package com.oracle.pic.kiev.mapping;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.Transaction;

import java.util.List;
import java.util.Optional;

public class Page<V> {
    private final Transaction transaction;
    private final List<V> results;
    private final Optional<Next> next;

    protected Page(List<V> results, Transaction tx, Optional<Next> next) {
        this.results = checkNotNull(results, "Values read in this page must not be null");
        this.next = checkNotNull(next, "The pointer to next page must not be null");
        this.transaction = tx;
    }

    public List<V> results() {
        return results;
    }

    /**
     * Tests for non-empty results, not for a stored cursor; for pages built by rangeGet the two
     * agree.
     */
    public boolean hasNext() {
        return !results.isEmpty();
    }

    public Next next() {
        // Optional.get throws NoSuchElementException on a page that has no cursor, so check
        // hasNext first.
        return this.next.get();
    }

    public Transaction transaction() {
        return this.transaction;
    }

    /**
     * Cursor whose keys are the hash-range key columns copied from the previous page's last row;
     * prefix keys, transaction, page size and direction carry over unchanged.
     */
    public static class Next {
        private final ColumnValueSet keys;
        private final ColumnValueSet prefixKeys;
        private final Transaction tx;
        private int pageSize;
        private final Bucket.Direction direction;

        Next(ColumnValueSet keys,
                    ColumnValueSet prefixKeys,
                    Transaction tx,
                    int pageSize,
                    Bucket.Direction direction) {
            this.keys = checkNotNull(keys, "keys must not be null");
            // Prefix keys are the only field allowed to be null.
            this.prefixKeys = prefixKeys;
            this.tx = checkNotNull(tx, "Transaction must not be null");
            checkArgument(pageSize > 0, "pageSize must be positive");
            this.pageSize = pageSize;
            this.direction = checkNotNull(direction, "Direction must not be null");
        }

        public ColumnValueSet keys() {
            return keys;
        }

        public ColumnValueSet prefixKeys() {
            return prefixKeys;
        }

        public Transaction transaction() {
            return tx;
        }

        public int getPageSize() {
            return pageSize;
        }

        /**
         * Page size is the only mutable field, so later pages can use a different size; it must
         * stay above zero.
         */
        public void setPageSize(int pageSize) {
            checkArgument(pageSize > 0, "Page size must be positve");
            this.pageSize = pageSize;
        }

        public Bucket.Direction direction() {
            return this.direction;
        }
    }
}
