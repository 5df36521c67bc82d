package com.oracle.pic.kiev.tx;

import lombok.Builder;
import lombok.Value;

/**
 * A single bucket update within a transaction commit, with its position
 * in the transaction given by its order
 */
@Value
@Builder
public class TxCommitV1Payload {
    /**
     * The item's zero-based position in the work item list, as set by TxCommitV1.
     */
    private final long order;
    private final long bucketId;
    private final String bucketName;
    private final TxCommitV1.WriteType type;
    private final TxCommitV1PayloadContents contents;
}
