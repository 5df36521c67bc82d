/*
 * Package-private closable connection provider that also reports its borrowed-connection count and
 * pool statistics.
 */
package com.oracle.pic.kiev.sql;

import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.Connection;

interface ConnectionSource {
    void close();

    Connection getConnection() throws SqlSessionException;

    int getBorrowedConnectionsCount();

    <T> T getPoolStatistics();
}
