package com.oracle.pic.kiev.mapping;

import java.util.List;
import java.util.Optional;

public class ScanPage<V> {
    private final Long timestamp;
    private final List<V> results;
    private final Optional<PaginationToken> next;
    private final Optional<PaginationToken> prev;

    protected ScanPage (List<V> results, Long snapshot, Optional<PaginationToken> next, Optional<PaginationToken> prev) {
        this.results = results;
        // The snapshot timestamp is a boxed Long and is stored unchecked, so it may be null.
        this.timestamp = snapshot;
        this.next = next;
        this.prev = prev;
    }

    public List<V> results() {
        return results;
    }

    /**
     * Return true if the scan could be continued
     * See {@link #nextPageToken()} for how to continue the scan.
     */
    public boolean hasNext() {
        return next.isPresent();
    }

    /**
     * Return true if the scan could be continued backwards
     * See {@link #previousPageToken()} for how to continue the scan backwards
     */
    public boolean hasPrevious() {
        return prev.isPresent();
    }

    /**
     * Return a cursor at the start of the next ScanPage.
     *
     * @return {@link PaginationToken} object representing a waypoint along the scan
     */
    @Deprecated
    public PaginationToken next() {
        // Same as nextPageToken, and it throws the same way when no next page exists.
        return paginationToken();
    }

    /**
     * Return a snapshot timestamp used for the scan
     *
     * @return snapshot timestamp
     */
    public Long timestamp() {
        return timestamp;
    }

    /**
     * Same as {@link #nextPageToken()}.
     */
    public PaginationToken paginationToken() {
        // Throws NoSuchElementException when there is no next page, so call hasNext first.
        return next.get();
    }

    public PaginationToken nextPageToken() {
        return next.get();
    }

    public PaginationToken previousPageToken() {
        // Throws NoSuchElementException unless hasPrevious is true.
        return prev.get();
    }
}
