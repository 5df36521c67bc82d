package com.oracle.pic.kiev.sql;

import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionUncheckedException;

import java.sql.Connection;

import oracle.ucp.jdbc.JDBCConnectionPoolStatistics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that creates sessions on connections taken from a {@link ConnectionSource}
 */
public class SqlSessionVendor implements AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger(SqlSessionVendor.class);

    /**
     * An interface that that executes an operation within the context of a session.
     */
    @FunctionalInterface
    public interface TransactionHandler<T, K> {

        K execute(T session) throws SqlSessionException;
    }

    private final ConnectionSource cs;
    private final SqlSessionVendorConfig config;

    /**
     * Creates a {@code SqlSessionVendor} based on the supplied configuration.
     *
     * @param config a valid configuration to create this vendor
     * @throws SqlSessionException if an error occurs during creation
     */
    public SqlSessionVendor(SqlSessionVendorConfig config) throws SqlSessionException {
        // Each vendor creates its own connection source, which close() closes.
        this.cs = new OracleUCPConnectionSource(config);
        this.config = config;
    }

    public int getBorrowedSessionCount() {
        return cs.getBorrowedConnectionsCount();
    }

    @FunctionalInterface
    private interface SessionSupplier<T> {
        T create(Connection conn, SqlSessionVendorConfig config, boolean ownConnection) throws SqlSessionException;
    }

    /**
     * Shared by the read-only, read-write and DDL starts. Sessions created here always own their
     * connection, so closing the session also closes it.
     */
    private <T> T startSession(SessionSupplier<T> sessionCreator) throws SqlSessionException {
        Connection conn = null;
        try {
            conn = cs.getConnection();
            return sessionCreator.create(conn, config, true);
        } catch (Throwable t) {
            JdbcUtils.quietClose(conn);
            throw t;
        }
    }

    /**
     * Begins a read only session.
     *
     * @return A session that can be used to select rows
     * @throws SqlSessionException if the session could not be started
     */
    public ReadOnlySqlSession startReadOnlySession() throws SqlSessionException {
        return startSession(ReadOnlySqlSession::new);
    }

    /**
     * Begins a read write session in a transaction. This transaction needs to be closed using the commit() call for the
     * changes to take effect
     *
     * @return A session that can be used to select and update rows
     * @throws SqlSessionException if the session could not be started
     */
    public ReadWriteSqlSession startReadWriteSession() throws SqlSessionException {
        return startSession(ReadWriteSqlSession::new);
    }

    /**
     * Creates a DDL session.
     *
     * @return A session that can be used to update DDL
     * @throws SqlSessionException if the session could not be started
     */
    public DDLSqlSession startDDLSession() throws SqlSessionException {
        return startSession(DDLSqlSession::new);
    }

    /**
     * See {@link CompositeSqlSession#CompositeSqlSession}
     *
     * @throws SqlSessionException if the session could not be started
     */
    public CompositeSqlSession startCompositeSession() throws SqlSessionException {
        Connection conn = null;
        try {
            conn = cs.getConnection();
            // No ownership flag is passed here; the connection is still closed if construction
            // fails.
            return new CompositeSqlSession(conn, config);
        } catch (Throwable t) {
            JdbcUtils.quietClose(conn);
            throw t;
        }
    }

    /**
     * Executes a given {@link TransactionHandler} on {@link ReadWriteSqlSession} and commit the session
     * if successful
     */
    public <T> T withReadWrite(TransactionHandler<ReadWriteSqlSession, T> handler) throws SqlSessionException {
        try (ReadWriteSqlSession session = startReadWriteSession()) {
            // If the handler throws, commit() is skipped and closing the session rolls the work
            // back.
            T result = handler.execute(session);
            log.debug("Successful session execution. Comitting");
            // commit() must run before the try block closes the session, because preClose() rolls
            // back anything uncommitted. A failed commit also leads to that rollback.
            session.commit();
            return result;
        }
    }

    /**
     * Executes a given {@link TransactionHandler} on {@link ReadWriteSqlSession} and commit the session
     * if successful. If execution raises {@link SqlSessionException}, throws {@link SqlSessionUncheckedException} exception
     */
    public <T> T withReadWriteUnchecked(TransactionHandler<ReadWriteSqlSession, T> handler) {
        try {
            return withReadWrite(handler);
        } catch (SqlSessionException e) {
            log.error("Failed to execute read write session with error: ", e);
            // The SQL text is added to the message only when the exception carries it.
            if (e.sqlText() != null) {
                throw new SqlSessionUncheckedException("Read-write session failed: " + e.sqlText(), e);
            }
            throw new SqlSessionUncheckedException("Read-write session failed", e);
        }
    }

    /**
     * Executes a given {@link TransactionHandler} on {@link ReadOnlySqlSession}
     */
    public <T> T withReadOnly(TransactionHandler<ReadOnlySqlSession, T> handler) throws SqlSessionException {
        try (ReadOnlySqlSession session = startReadOnlySession()) {
            // No commit is issued; the session is simply closed.
            T result = handler.execute(session);
            log.debug("Successful read only session execution. No further action");
            return result;
        }
    }

    /**
     * Executes a given {@link TransactionHandler} on {@link ReadOnlySqlSession}. If execution raises
     * {@link SqlSessionException}, throws {@link SqlSessionUncheckedException} exception
     */
    public <T> T withReadOnlyUnchecked(TransactionHandler<ReadOnlySqlSession, T> handler) {
        try {
            return withReadOnly(handler);
        } catch (SqlSessionException e) {
            log.error("Failed to execute read only session with error: ", e);
            if (e.sqlText() != null) {
                throw new SqlSessionUncheckedException("Read only session failed: " + e.sqlText(), e);
            }
            throw new SqlSessionUncheckedException("Read only session failed", e);
        }
    }

    /**
     * Executes a given {@link TransactionHandler} on {@link DDLSqlSession}
     */
    public <T> T withDDL(TransactionHandler<DDLSqlSession, T> handler) throws SqlSessionException {
        try (DDLSqlSession ddlSqlSession = startDDLSession()) {
            // No commit is issued here.
            return handler.execute(ddlSqlSession);
        }
    }

    /**
     * Fetches a connection from the underlying connection source. Please use the methods in {@link SqlSession} to
     * perform update and queries on the same connection.
     *
     * @return a usable connection from the underlying connection source
     * @throws SqlSessionException if a connection could not be obtained from the underlying source
     * @deprecated Prefer sessions. Ensure that the connection is closed after use.
     */
    @Deprecated
    public Connection getConnection() throws SqlSessionException {
        Connection conn = null;
        try {
            // The caller owns this connection. It is not tracked by any session, so the caller
            // must close it.
            conn = cs.getConnection();
            return conn;
        } catch (SqlSessionException t) {
            JdbcUtils.quietClose(conn);
            throw t;
        }
    }

    /**
     * Closes all resources in use
     */
    @Override
    public void close() {
        cs.close();
    }

    /**
     * Fetches the current statistics for the underlying connection cache. These include information like the number of
     * requests for a connection and number of free or used connections. For Diagnostic uses only.
     *
     * @return A Statistic instance with information about the connection cache
     */
    public JDBCConnectionPoolStatistics getPoolStatistics() {
        // The cast assumes the source returns UCP statistics, and throws ClassCastException for
        // any other type.
        return (JDBCConnectionPoolStatistics) cs.getPoolStatistics();
    }
}
