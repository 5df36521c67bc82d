package com.oracle.pic.kiev.sql;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionUncheckedException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p><b>NOT THREAD SAFE</b>
 * <p>
 * <p>Base class for sessions that operate on a single {@link Connection}.
 * A connection can back only one active session at a time.
 * <p>
 * <p>Resource and Connection Management:</p>
 * <p>
 * <p>Resources opened by this session can be closed by calling {@link #close()}. Closing runs the
 * {@link #preClose()} hook, closes all query results opened through this session and, if the session
 * owns the connection, closes the connection.
 * </p>
 */
public abstract class SqlSession implements AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger(SqlSession.class);

    /**
     * Shared by every session in the JVM and guarded by synchronizing on the set itself, because
     * sessions on different threads add and remove connections.
     */
    private static final Set<Connection> ACTIVE_CONNS = new HashSet<>();

    protected final Connection conn;
    protected final SqlSessionVendorConfig config;
    private final boolean ownConnection;
    protected boolean closed;

    /**
     * Every result opened through select() is kept here until the session closes, and entries are
     * never removed.
     */
    private List<SelectQueryResult<?>> queryList;

    SqlSession(@NonNull Connection conn, @NonNull SqlSessionVendorConfig config, boolean ownConnection) throws SqlSessionException {
        this.conn = conn;
        this.config = config;
        this.ownConnection = ownConnection;
        this.closed = false;
        this.queryList = new ArrayList<>();
        final boolean contains;
        // The check and the add happen under one lock, so two sessions can never both claim the
        // same connection.
        synchronized (ACTIVE_CONNS) {
            contains = ACTIVE_CONNS.contains(conn);
            if (!contains) {
                ACTIVE_CONNS.add(conn);
            }
        }
        // On rejection the connection stays registered to the session that already holds it; only
        // the new session fails.
        if (contains) {
            long sessionId = JdbcUtils.sessionIdForConnection(conn);
            log.error("Trying to start work on a session that is already active: {}", sessionId);
            throw new SqlSessionException("SqlSession id is already active: " + sessionId);
        }
    }

    public Connection getConnection() {
        return conn;
    }


    /**
     * Lazily select rows from a query
     *
     * @param query         - the query to be executed
     * @param rsTransformer - the transformer used to convert each row to a tuple of type T
     * @return a {@link SelectQueryResult} to be closed when reading is completed. Results that are still open are
     * closed when this session is closed.
     * @throws SqlSessionException if the statement failed to execute or the rsTransformer or the ResultSet failed to map in to an object of type T
     */
    public <T> SelectQueryResult<T> select(@NonNull SqlStatement query, @NonNull ResultSetTransformer<T> rsTransformer) throws SqlSessionException {
        // closed session
        if (closed) {
            String err = String.format("Attempting to execute query on already committed session: %s", query.sql());
            log.error(err);
            throw new IllegalStateException(err);
        }
        // The constructor runs the query right away; if it throws, nothing is added to queryList.
        final SelectQueryResult<T> result = new SelectQueryResult<>(conn, config, query, rsTransformer);
        queryList.add(result);
        return result;
    }


    /**
     * Selects rows from a query into a list
     *
     * @param query         - the query to be executed
     * @param rsTransformer - the transformer used to convert each row to a tuple of type T
     * @return a list of T compatible with the rsTransformer
     * @throws SqlSessionException if the statement failed to execute or the rsTransformer or the ResultSet failed to map in to an object of type T
     */
    public <T> List<T> selectAsList(@NonNull SqlStatement query, @NonNull ResultSetTransformer<T> rsTransformer) throws SqlSessionException {
        try {
            try (final SelectQueryResult<T> result = select(query, rsTransformer)) {
                // The result closes at the end of the try block; it stays in queryList, and its
                // later close() during session close does nothing.
                return result.stream().collect(Collectors.toList());
            }
        } catch (SqlSessionUncheckedException e) {
            // Failures while reading rows arrive unchecked from the iterator and are rewrapped
            // into the checked exception this method declares.
            throw new SqlSessionException(e.getMessage(), e);
        }
    }

    /**
     * Selects first row from a query into an optional
     *
     * @param query         - the query to be executed
     * @param rsTransformer - the transformer used to convert the first row to type T
     * @return an optional First row from the result set converted to type T using supplied transformer
     * @throws SqlSessionException if the statement failed to execute or the rsTransformer or the ResultSet failed to map in to an object of type T
     */
    public <T> Optional<T> selectFirst(@NonNull SqlStatement query, @NonNull ResultSetTransformer<T> rsTransformer) throws SqlSessionException {
        try {
            try (final SelectQueryResult<T> result = select(query, rsTransformer)) {
                // Only the first item is read; the remaining rows are discarded when the result
                // closes.
                return result.stream().findFirst();
            }
        } catch (SqlSessionUncheckedException e) {
            throw new SqlSessionException(e.getMessage(), e);
        }
    }


    /**
     * Runs {@link #preClose()}, closes all query results of this session and, if owned, the connection.
     * Does nothing if the session is already closed.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        final boolean removed;
        synchronized (ACTIVE_CONNS) {
            removed = ACTIVE_CONNS.remove(conn);
        }
        // A missing registration is only logged and does not stop the cleanup below.
        if (!removed) {
            // the connection is no longer registered as active
            try {
                long sessionId = JdbcUtils.sessionIdForConnection(conn);
                log.error("Closing session that has already been closed: {}", sessionId);
            } catch (SqlSessionException e) {
                log.error("Closing session that has already been closed. Unable to get session id", e);
            }
        }
        // preClose() runs before the results and the connection close, because the rollback needs
        // the open connection.
        try {
            preClose();
        } finally {
            queryList.forEach(SelectQueryResult::close);
            if (ownConnection) {
                JdbcUtils.quietClose(conn);
            }
        }
        // Set last: if preClose() or a result's close() throws, closed stays false and a later
        // close() runs again, logging the missing registration.
        this.closed = true;
    }

    /**
     * Pre close hook
     */
    protected abstract void preClose();

    @VisibleForTesting
    static int activeSessions() {
        final int value;
        // Read under the same lock as the writers, so the size is consistent.
        synchronized (ACTIVE_CONNS) {
            value = ACTIVE_CONNS.size();
        }
        return value;
    }
}
