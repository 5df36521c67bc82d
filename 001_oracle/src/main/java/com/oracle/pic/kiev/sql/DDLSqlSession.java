/*
 * Runs DDL statements and database procedure calls on the connection held by the SqlSession base.
 * DDLs in a list run in order, each in its own statement. A failure is logged unless quiet, and is
 * rethrown as a typed SqlSessionException unless that DDL silences errors. Calls are prepared as
 * Oracle callable statements, then bound, given a timeout and executed.
 */
package com.oracle.pic.kiev.sql;

import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DDLSqlSession extends SqlSession {

    private static final Logger log = LoggerFactory.getLogger(DDLSqlSession.class);

    /**
     * Reads results such as out parameters from the executed statement, which is closed right
     * after, so values must be extracted here.
     */
    @FunctionalInterface
    public interface StatementTransformer<T> {
        /**
         * Transform a statement to the corresponding domain object.
         * @param statement The executed SQL statement
         * @return a deserialized object corresponding to the statement's results or null
         */
        T transform(CallableStatement statement) throws SQLException;
    }

    /**
     * The usual constructor
     * @param session - DB connection used by this session
     */
    DDLSqlSession(Connection session, SqlSessionVendorConfig config, boolean ownConnection) throws SqlSessionException {
        super(session, config, ownConnection);
    }

    /**
     * Delegates to the list form, so a single DDL follows the same logging and silencing rules.
     */
    public void executeDDL(DDL ddl, boolean quiet) throws SqlSessionException {
        executeDDLs(Collections.singletonList(ddl), quiet);
    }

    public void executeDDLs(List<DDL> ddlList, boolean quiet) throws SqlSessionException {
        for (DDL ddl: ddlList) {
            // A fresh statement per DDL is closed in finally, even when its error is silenced and
            // the loop continues.
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                stmt.executeUpdate(ddl.sql());
                log.info("DDL statement '{}' run successfully", ddl.comment());
            } catch (SQLException x) {
                if (!quiet) {
                    log.warn("DDL statement '{}' failed: {}", ddl.comment(), x.getMessage());
                }
                // With silenceError set the failure is swallowed and the next DDL still runs;
                // otherwise later DDLs are skipped.
                if (!ddl.silenceError()) {
                    throw JdbcUtils.toSessionException("Exception executing ddl", ddl.sql(), x);
                }
            } finally {
                JdbcUtils.quietClose(stmt);
            }
        }
    }

    public void executeCall(SqlStatement call) throws SqlSessionException {
        OracleCallableStatement stmt = null;
        try {
            stmt = (OracleCallableStatement) conn.prepareCall(call.sql());
            if(call.binder().isPresent()) {
                call.binder().get().bind(stmt);
            }

            // A positive per-call timeout wins; with 0 the configured default applies, and if that
            // is also 0 no timeout is set.
            if(call.timeoutSeconds() > 0) {
                stmt.setQueryTimeout(call.timeoutSeconds());
            } else if(config.getDefaultQueryTimeoutSeconds() > 0 ){
                stmt.setQueryTimeout(config.getDefaultQueryTimeoutSeconds());
            }

            stmt.execute();
        } catch (SQLException e) {
            throw JdbcUtils.toSessionException("Exception calling DB procedure", call.sql(), e);
        } finally {
            JdbcUtils.quietClose(stmt);
        }
    }

    public <T> T executeCallAndReturn(SqlStatement call, StatementTransformer<T> transformer) throws SqlSessionException {
        OracleCallableStatement stmt = null;
        try {
            stmt = (OracleCallableStatement) conn.prepareCall(call.sql());
            if(call.binder().isPresent()) {
                call.binder().get().bind(stmt);
            }

            if(call.timeoutSeconds() > 0) {
                stmt.setQueryTimeout(call.timeoutSeconds());
            } else if(config.getDefaultQueryTimeoutSeconds() > 0 ){
                stmt.setQueryTimeout(config.getDefaultQueryTimeoutSeconds());
            }

            stmt.execute();
            // Transform runs while the statement is still open; a SQLException from it is
            // converted like an execution failure.
            return transformer.transform(stmt);
        } catch (SQLException e) {
            throw JdbcUtils.toSessionException("Exception calling DB procedure", call.sql(), e);
        } finally {
            JdbcUtils.quietClose(stmt);
        }
    }

    /**
     * Empty override: no extra step runs for DDL sessions before closing.
     */
    @Override
    protected void preClose() {
    }
}
