package com.oracle.pic.kiev.sql;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import oracle.jdbc.OraclePreparedStatement;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A read write session on a single connection.
 * The transaction needs to be explicitly committed for the changes to take effect; work that was not committed
 * is rolled back when the session is closed.
 */
public class ReadWriteSqlSession extends SqlSession {
    private static final Logger log = LoggerFactory.getLogger(ReadWriteSqlSession.class);

    private static final String START_TXN_SQL = "SET TRANSACTION ISOLATION LEVEL READ COMMITTED";

    // Currently unused.
    private final String transactionID = null;
    private boolean committed = false;

    ReadWriteSqlSession(Connection conn, SqlSessionVendorConfig config, boolean ownConnection) throws SqlSessionException {
        super(conn, config, ownConnection);
    }

    /**
     * Invokes an update statement.
     * Closes the PreparedStatement used internally before returning
     * @param update {@link SqlStatement} that contains the statement
     * @return The number of rows updated
     * @throws SqlSessionException if the update fails
     */
    public int executeUpdate(SqlStatement update) throws SqlSessionException {
        // Use after commit or close is rejected with an unchecked IllegalStateException, and this
        // check runs before the blank-SQL check, so a closed session fails here even for a blank
        // statement.
        if (committed || closed) {
            String err = String.format("Attempting to execute query on already committed session: %s", update.sql());
            log.error(err);
            throw new IllegalStateException(err);
        }

        Preconditions.checkArgument(!StringUtils.isBlank(update.sql()), "Statement must be supplied");
        log.debug(update.sql());
        OraclePreparedStatement pstmt = null;
        try {
            pstmt = (OraclePreparedStatement) conn.prepareStatement(update.sql());
            if (update.binder().isPresent()) update.binder().get().bind(pstmt);
            // A per-statement timeout above zero overrides the configured default; for example,
            // statement 0 with config 30 gives 30 seconds. When both are zero or negative, no
            // timeout is set on the statement.
            if (update.timeoutSeconds() > 0) {
                pstmt.setQueryTimeout(update.timeoutSeconds());
            } else if (config.getDefaultQueryTimeoutSeconds() > 0) {
                pstmt.setQueryTimeout(config.getDefaultQueryTimeoutSeconds());
            }
            // The change stays in the open transaction until commit(); closing the session without
            // committing rolls it back in preClose().
            return pstmt.executeUpdate();
        } catch (SQLException e) {
            throw JdbcUtils.toSessionException("Exception executing update", update.sql(), e);
        } finally {
            // The statement is closed on success and on failure alike, after the SQLException has
            // been converted.
            JdbcUtils.quietClose(pstmt);
        }
    }

    /**
     * Invokes an batch update statement.
     * Closes the PreparedStatement used internally before returning
     * @param update {@link BatchSqlStatement} that contains the statement
     * @return An array of the number of rows updated
     * @throws SqlSessionException if the update fails
     */
    public int[] executeBatch(BatchSqlStatement update) throws SqlSessionException {
        if (committed || closed) {
            String err = String.format("Attempting to execute query on already committed session: %s", update.sql());
            log.error(err);
            throw new IllegalStateException(err);
        }

        Preconditions.checkArgument(!StringUtils.isBlank(update.sql()), "Statement must be supplied");
        log.debug(update.sql());
        OraclePreparedStatement pstmt = null;
        try {
            pstmt = (OraclePreparedStatement) conn.prepareStatement(update.sql());
            // Each binder fills the parameters of one batch entry before addBatch() queues it;
            // with no binders, nothing is queued.
            for (PreparedStatementBinder binder : update.binders()) {
                binder.bind(pstmt);
                pstmt.addBatch();
            }
            // No query timeout is applied to batches, unlike executeUpdate().
            return pstmt.executeBatch();
        } catch (SQLException e) {
            throw JdbcUtils.toSessionException("Exception executing update", update.sql(), e);
        } finally {
            JdbcUtils.quietClose(pstmt);
        }
    }

    /**
     * Executes the update and return the row supplied by the {@link ResultSetTransformer}
     * This method only works with Oracle SQL RETURNING INTO statements
     *
     * @param update        - The update statement to be executed
     * @param rsTransformer - the transformer used to convert the returned row to type T
     * @return the row transformed by the {@link ResultSetTransformer}
     * @throws SqlSessionException if the statement failed to execute or the rsTransformer failed to parse the {@link ResultSet}
     */
    public <T> Optional<T> executeUpdateAndReturn(SqlStatement update,
                                                  ResultSetTransformer<T> rsTransformer) throws SqlSessionException {
        if (committed || closed) {
            String err = String.format("Attempting to execute query on already committed session: %s", update.sql());
            log.error(err);
            throw new IllegalStateException(err);
        }

        Preconditions.checkArgument(!StringUtils.isBlank(update.sql()), "Statement must be supplied");
        log.debug(update.sql());
        OraclePreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = (OraclePreparedStatement) conn.prepareStatement(update.sql());
            if (update.binder().isPresent()) update.binder().get().bind(pstmt);
            pstmt.executeUpdate();
            // The RETURNING INTO values come back through this result set. Only the first returned
            // row is transformed, extra rows are ignored, and no row gives Optional.empty().
            rs = pstmt.getReturnResultSet();
            return (rs.next()) ? Optional.of(rsTransformer.transform(rs)) : Optional.empty();
        } catch (SQLException e) {
            throw JdbcUtils.toSessionException("Exception executing update", update.sql(), e);
        } finally {
            // The result set is closed before the statement that produced it.
            JdbcUtils.quietClose(rs);
            JdbcUtils.quietClose(pstmt);
        }
    }

    /**
     * Attempts to commit the operations executed in this transaction. Once a transaction has been committed, it cannot
     * be committed again or used further. Does nothing on a closed session.
     * @throws SqlSessionException if the underlying transaction fails to commit
     */
    public void commit() throws SqlSessionException {
        // Checked before the closed test, so a second commit throws IllegalStateException even on
        // a closed session. A commit on a closed session otherwise returns without committing,
        // because its work was already rolled back in preClose().
        Preconditions.checkState(!committed, "Attempting to recommit committed transaction");
        if (closed) {
            return;
        }
        try {
            conn.commit();
            // Set only after conn.commit() succeeds; a failed commit leaves it false, so close()
            // still rolls back.
            committed = true;
        } catch (SQLException e) {
            throw new SqlSessionException("Failed to commit transaction", e);
        }
    }

    /**
     * Rollback the session if the transaction was not commited.
     */
    @Override
    protected void preClose() {
        // Skipped after a successful commit. Uncommitted work is always discarded here, and the
        // rollback is done quietly so close() goes on to close the query results and the
        // connection.
        if (!committed) {
            JdbcUtils.quietRollback(conn);
        }
    }
}
