/*
 * Bundles a begin strategy, a lock strategy, a commit strategy and a way of reading the max
 * transaction id into one immutable handler, chosen by a factory from the configured algorithm
 * type. Each combination pairs a begin strategy ending in WITH_INSERT with BEGUN_WITH_INSERT, and
 * the READONLY and READ_FROM_TXOR_STATE begin strategies with BEGUN_WITH_READONLY_OR_INSERT, so
 * the commit side matches how the row was or was not created. Two shared handlers are reused; the
 * other combinations are built on each call.
 */
package com.oracle.pic.kiev.db.transactor;

import com.oracle.pic.kiev.db.OracleTransactorConfiguration;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Lombok makes the class final and the fields private final with getters; the explicit annotation
 * makes the generated four-argument constructor private, so handlers come only from the constants
 * and the factory.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class OracleTransactionHandler {
    private OracleTransactionBeginStrategy beginStrategy;
    private OracleTransactorLockStrategy lockStrategy;
    private OracleTransactionCommitStrategy commitStrategy;

    /**
     * Only FAST_WITH_PARALLEL_COMMIT sets this; every other handler gets the default from the
     * three-argument constructor.
     */
    private GetMaxTransactionIdStrategy getMaxTransactionIdStrategy;

    public static final OracleTransactionHandler CLASSIC_HANDLER = new OracleTransactionHandler(
        OracleTransactionBeginStrategy.TABLE_LOCK_WITH_INSERT,
        OracleTransactorLockStrategy.TABLE_LOCK_ONLY,
        OracleTransactionCommitStrategy.BEGUN_WITH_INSERT
    );

    public static final OracleTransactionHandler BEGUN_WITH_READONLY_HANDLER = new OracleTransactionHandler(
        OracleTransactionBeginStrategy.READONLY,
        OracleTransactorLockStrategy.EXCLUSIVE_NAMED_LOCK_ONLY,
        OracleTransactionCommitStrategy.BEGUN_WITH_READONLY_OR_INSERT
    );

    private OracleTransactionHandler(
        OracleTransactionBeginStrategy beginStrategy,
        OracleTransactorLockStrategy lockStrategy,
        OracleTransactionCommitStrategy commitStrategy
    ) {
        // The default reads the max id from the KievTransactions table.
        this(beginStrategy, lockStrategy, commitStrategy, GetMaxTransactionIdStrategy.READ_FROM_KIEV_TRANSACTIONS);
    }

    public static class Factory {
        public static OracleTransactionHandler getTransactionHandler(OracleTransactorConfiguration config) {
            switch (config.getAlgorithmType()) {
                // LIB_0_4 and KAAS_TABLE_LOCK_ONLY both return the same shared CLASSIC_HANDLER
                // instance.
                case LIB_0_4:
                    return OracleTransactionHandler.CLASSIC_HANDLER;
                case KAAS_TABLE_LOCK_ONLY:
                    return OracleTransactionHandler.CLASSIC_HANDLER;
                case KAAS_DOUBLE_LOCK:
                    return new OracleTransactionHandler(
                        OracleTransactionBeginStrategy.NAMED_LOCK_WITH_INSERT,
                        OracleTransactorLockStrategy.DOUBLE_LOCK,
                        OracleTransactionCommitStrategy.BEGUN_WITH_INSERT
                    );
                case KAAS_NAMED_LOCK_ONLY:
                    return new OracleTransactionHandler(
                        OracleTransactionBeginStrategy.NAMED_LOCK_WITH_INSERT,
                        OracleTransactorLockStrategy.EXCLUSIVE_NAMED_LOCK_ONLY,
                        OracleTransactionCommitStrategy.BEGUN_WITH_INSERT
                    );
                case KAAS_BEGUN_WITH_READ_ONLY:
                    return OracleTransactionHandler.BEGUN_WITH_READONLY_HANDLER;
                case KAAS_FAST:
                    return new OracleTransactionHandler(
                        OracleTransactionBeginStrategy.READONLY,
                        OracleTransactorLockStrategy.NO_OP,
                        OracleTransactionCommitStrategy.BEGUN_WITH_READONLY_OR_INSERT
                    );
                // The only case that passes a max-id strategy explicitly, reading it from TXOR
                // state like its begin strategy.
                case FAST_WITH_PARALLEL_COMMIT:
                    return new OracleTransactionHandler(
                        OracleTransactionBeginStrategy.READ_FROM_TXOR_STATE,
                        OracleTransactorLockStrategy.NO_OP,
                        OracleTransactionCommitStrategy.BEGUN_WITH_READONLY_OR_INSERT,
                        GetMaxTransactionIdStrategy.READ_FROM_TXOR_STATE
                    );
                // An algorithm type without a case here fails at handler creation rather than when
                // a transaction runs.
                default:
                    throw new UnsupportedOperationException("Algorithm is not supported: " + config.getAlgorithmType());
            }
        }
    }


}
