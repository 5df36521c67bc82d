package com.oracle.pic.kiev.sql;

import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple wrapper around {@link Connection} providing multiple read-write, read-only sessions
 * Where different sessions are defined by different transaction setup, separate commits or rollback.
 * Usage: from one sql pool one can acquire an instance of the composite session, which will
 * correspond to one connection. Using same connection multiple readwrite, readonly sessions can be spawned
 * and different callback can be run in each of those sessions.
 * <p>
 * ATTENTION: Read-write sessions created out of CompositeSqlSession do not commit
 * automagically, and do not rollback in case of exception.
 * User is responsible for calling {@link ReadWriteSqlSession#commit()} and {@link ReadWriteSqlSession#rollback()}
 * or use {@link #withReadWrite(SqlSessionVendor.TransactionHandler)}
 * which will run a transaction handler and commit().
 */
public class CompositeSqlSession implements AutoCloseable
{

    private static final Logger log = LoggerFactory.getLogger(CompositeSqlSession.class);

    private final SqlSessionVendorConfig config;
    private final Connection conn;
    private boolean closed;

    /**
     * Every session spawned from this object shares conn and is created with ownConnection false.
     * Only close() on this object closes conn.
     */
    CompositeSqlSession(Connection conn, SqlSessionVendorConfig config)
    {
        this.conn = conn;
        this.closed = false;
        this.config = config;
    }

    public ReadOnlySqlSession startReadOnlySession() throws SqlSessionException
    {
        return new ReadOnlySqlSession(this.conn, this.config, false);
    }

    public ReadWriteSqlSession startReadWriteSession() throws SqlSessionException
    {
        return new ReadWriteSqlSession(this.conn, this.config, false);
    }

    public DDLSqlSession startDDLSession() throws SqlSessionException
    {
        return new DDLSqlSession(this.conn, this.config, false);
    }

    public <T> T withReadWrite(SqlSessionVendor.TransactionHandler<ReadWriteSqlSession, T> handler)
            throws SqlSessionException {
        T result;
        // Commit runs only if the handler returns. An exception skips the commit, and
        // try-with-resources still closes the session.
        try (ReadWriteSqlSession session = startReadWriteSession()) {
            result = handler.execute(session);
            log.debug("Successful session execution. Comitting");
            session.commit();
        }
        return result;
    }

    public <T> T withReadOnly(SqlSessionVendor.TransactionHandler<ReadOnlySqlSession, T> handler)
            throws SqlSessionException {
        T result;
        // read-only sessions do not commit
        try (ReadOnlySqlSession session = startReadOnlySession()) {
            result = handler.execute(session);
            log.debug("Successful read only session execution. No further action");
        }
        return result;
    }

    public <T> T withDDL(SqlSessionVendor.TransactionHandler<DDLSqlSession, T> handler) throws  SqlSessionException {
        T result;
        // No commit is issued here, unlike withReadWrite.
        try (DDLSqlSession ddlSqlSession = startDDLSession()) {
            result = handler.execute(ddlSqlSession);
        }
        return result;
    }

    @Override
    public void close()
    {
        // The closed flag turns repeated close() calls into a no-op.
        if (!closed) {
            JdbcUtils.quietClose(this.conn);
            closed = true;
        }
    }

}
