/*
 * Pairs the rows of a read with the transaction ID they were read under; closing it closes those
 * rows.
 */
package com.oracle.pic.kiev;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor(staticName = "of")
public class BucketScanResult implements QuietlyCloseable {
    @NonNull private final ReadResult rows;
    private final long transactionId;

    @Override
    public void close() {
        rows.close();
    }
}
