/*
 * Two immutable flags. toBuilder derives a changed copy, and @ConstructorProperties names the
 * constructor arguments so that libraries reading java.beans metadata can map properties onto the
 * constructor.
 */
package com.oracle.pic.kiev.db.transactor.fast;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Settings of the batching (KAAS_FAST) transactor, kept in the dynamic transactor configuration:
 * whether commits are written to the mutation log and whether batches commit in parallel. Both
 * are off by default.
 */
@Value
@Builder(toBuilder = true)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"mutationLogEnabled", "parallelCommitEnabled"})))
public class BatchTransactorConfig {
    // Built with no flag set, so both booleans are false.
    public static final BatchTransactorConfig DEFAULT = BatchTransactorConfig.builder().build();

    private final boolean mutationLogEnabled;
    private final boolean parallelCommitEnabled;
}
