/*
 * Offers interchangeable ways to take a database lock on a read-write session before a transactor
 * commit: no lock, a named lock in exclusive or shared mode, an exclusive lock on the
 * KievTransactions table, or both in turn. Callers pick one of the shared constants and call
 * acquireAutoReleaseLock on the session that runs the commit. No handle is returned and nothing
 * here releases the lock. DoubleLock reuses the exclusive named and table singletons, so it always
 * takes the named lock first, and every failure surfaces as KievInternalException.
 */
package com.oracle.pic.kiev.db.transactor;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.db.DBUtils;
import com.oracle.pic.kiev.db.OracleNamedLock;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines a strategy for maintaining a database-level lock during transactor commits
 */
public interface OracleTransactorLockStrategy {
    /**
     * One instance of each strategy is shared by all callers; none keeps mutable state.
     */
    OracleTransactorLockStrategy NO_OP = new NoOpLock();
    OracleTransactorLockStrategy EXCLUSIVE_NAMED_LOCK_ONLY = new NamedLockOnly(true);
    OracleTransactorLockStrategy SHARED_NAMED_LOCK_ONLY = new NamedLockOnly(false);
    OracleTransactorLockStrategy TABLE_LOCK_ONLY = new TableLockOnly();
    OracleTransactorLockStrategy DOUBLE_LOCK = new DoubleLock();

    /**
     * Takes the lock inside the session's current transaction or throws KievInternalException; on
     * return the lock is held.
     */
    void acquireAutoReleaseLock(ReadWriteSqlSession session);


    /**
     * Never locks
     */
    class NoOpLock implements OracleTransactorLockStrategy {
        @Override
        public void acquireAutoReleaseLock(ReadWriteSqlSession session) { }
    }

    /**
     * Locks with "LOCK TABLE" statement acquiring an exclusive lock on the transactions table
     */
    class TableLockOnly implements OracleTransactorLockStrategy {
        private static final Logger log = LoggerFactory.getLogger(TableLockOnly.class);

        @Override
        public void acquireAutoReleaseLock(ReadWriteSqlSession session) {
            // Oracle keeps a LOCK TABLE lock until the session's transaction commits or rolls
            // back, so no unlock step is needed; the 10 second timeout bounds the wait behind
            // another holder.
            SqlStatement txTableLock =  SqlStatement.forTemplate("LOCK TABLE KievTransactions IN EXCLUSIVE MODE")
                    .statementID("lockForCommit")
                    .timeoutSeconds(10)
                    .build();
            try (MetricsScope ignore = MetricsScope.create("lockTxTable", true, false)) {
                session.executeUpdate(txTableLock);
            } catch (SqlSessionException e) {
                log.error("Unable to get transactor lock", e);
                throw new KievInternalException("Unable to get transactor lock", e);
            }
        }
    }


    /**
     * Locks with a named lock, either acquiring an exclusive or a shared lock.
     */
    class NamedLockOnly implements OracleTransactorLockStrategy {
        private static final Logger log = LoggerFactory.getLogger(NamedLockOnly.class);

        private final boolean exclusiveLock;

        public NamedLockOnly(boolean exclusiveLock) {
            this.exclusiveLock = exclusiveLock;
        }

        @Override
        public void acquireAutoReleaseLock(ReadWriteSqlSession session) {
            // The same mode word builds the log text, the metric name (exclusiveNamedLock or
            // sharedNamedLock) and the error message.
            final String lockModeStr = exclusiveLock ? "exclusive" : "shared";
            log.debug("Acquire an {} named lock.", lockModeStr);
            try (MetricsScope ignore = MetricsScope.create(lockModeStr + "NamedLock", true, false)) {
                if (exclusiveLock) {
                    OracleNamedLock.acquireExclusiveLock(session, 6666, 3);
                } else {
                    OracleNamedLock.acquireSharedLock(session, 6666, 3);
                }
            } catch (SqlSessionException e) {
                log.error("Unable to get {} named lock.", lockModeStr, e);
                throw new KievInternalException("Unable to get " + lockModeStr + " named lock.", e);
            }
        }
    }

    /**
     * Locks with an exclusive named lock, then with LOCK TABLE.  Only suppresses "table lock disabled"
     * exceptions from the table lock.
     */
    class DoubleLock implements OracleTransactorLockStrategy {
        private static final Logger log = LoggerFactory.getLogger(DoubleLock.class);

        @Override
        public void acquireAutoReleaseLock(ReadWriteSqlSession session) {
            // If the named lock fails, its exception propagates at once and the table lock is
            // never tried.
            EXCLUSIVE_NAMED_LOCK_ONLY.acquireAutoReleaseLock(session);
            try {
                TABLE_LOCK_ONLY.acquireAutoReleaseLock(session);
            } catch (KievInternalException e) {
                // Looks past the KievInternalException and the SqlSessionException it wraps. Only
                // an SQLException recognised as table-lock-disabled is swallowed, which leaves the
                // commit covered by the named lock alone; any other error, or a missing cause, is
                // rethrown unchanged.
                if (e.getCause() != null && e.getCause().getCause() != null) {
                    final Throwable inner = e.getCause().getCause();
                    if (inner instanceof SQLException) {
                        final SQLException sqlException = (SQLException) inner;
                        if (DBUtils.isTableLockDisabledException(sqlException)) {
                            log.info("Suppress table lock disabled error: {}", sqlException.getMessage());
                            return;
                        }
                    }
                }
                throw e;
            }
        }
    }
}
