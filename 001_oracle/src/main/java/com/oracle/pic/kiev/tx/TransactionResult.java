package com.oracle.pic.kiev.tx;

import java.time.Instant;

import lombok.Data;
import lombok.NonNull;

/**
 * The outcome of a committed transaction: when the commit ended and the transaction ID the commit
 * was given.
 */
@Data
public final class TransactionResult {
    /**
     * The instant the commit completed
     */
    @NonNull
    private final Instant endTime;

    /**
     * The TransactionID assigned to the commit
     */
    private final long commitTransactionID;
}
