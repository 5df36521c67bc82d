package com.oracle.pic.kiev.tx;

import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.Value;

/**
 * Immutable state of a transaction to be committed: its read set, work list and begin state.
 */
@Value
public class CommitTransactionState{
    @NonNull private final Long transactionID;
    @NonNull private final Set<BucketKey> readSet;
    @NonNull private final List<WorkItem> workList;
    @NonNull private final TransactionStartInfo beginState;
}
