/*
 * Yields the page it was given first, then each following page by scanning with the previous
 * page's next-page token, stopping at a page without one; paginatedStream exposes that sequence as
 * a sequential Stream.
 */
package com.oracle.pic.kiev.mapping;

import com.google.common.collect.AbstractIterator;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

class ScanPageIterator<K, V> extends AbstractIterator<ScanPage<V>> {
    private Scannable<K, V> scannable;
    private boolean first;
    private ScanPage<V> page;

    ScanPageIterator(Scannable<K, V> scannable, ScanPage<V> page) {
        this.scannable = scannable;
        this.first = true;
        this.page = page;
    }

    @Override
    protected ScanPage<V> computeNext() {
        // The seed page is returned without a scan call.
        if (first) {
            first = false;
            return page;
        }
        if (page.hasNext()) {
            page = scannable.scan(page.nextPageToken());
            return page;
        }
        return endOfData();
    }

    Stream<ScanPage<V>> paginatedStream() {
        // The Iterable hands back this same iterator, so the stream can be consumed only once.
        Iterable<ScanPage<V>> iterable = () -> this;
        return StreamSupport.stream(iterable.spliterator(),false);
    }
}
