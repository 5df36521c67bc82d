/*
 * Read-only SqlSession that passes its settings through and adds no pre-close step.
 */
package com.oracle.pic.kiev.sql;

import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.Connection;

/**
 * A read only SqlSession.
 */
public class ReadOnlySqlSession extends SqlSession {
    /**
     * ownConnection is passed unchanged to SqlSession.
     */
    ReadOnlySqlSession(Connection conn, SqlSessionVendorConfig config, boolean ownConnection) throws SqlSessionException {
        super(conn, config, ownConnection);
    }

    @Override
    protected void preClose() {
        // intentional no-op
    }
}
