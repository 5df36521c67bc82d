package com.oracle.pic.kiev.db;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Wither;

/**
 * The state of a transactor.
 *
 * The transactor state records, among other things, whether a given transactor corrupted the shard.
 */
@Value
public class TransactorState {
    /**
     * The hostname of the transactor.
     */
    @NonNull
    private final String hostname;

    /**
     * The transactor instance identifier.
     */
    @NonNull
    private final String instanceId;

    /**
     * The id of the last commit.
     */
    @Wither
    private final long lastCommitId;

    /**
     * The epoch in which the transactor started.
     */
    private final long epoch;

    /**
     * Whether this transactor corrupted the state of the shard.
     */
    @Wither
    private final boolean isCorrupted;
}
