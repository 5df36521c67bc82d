/*
 * Runs one prepared query when constructed and hands out its rows lazily as a single-pass iterator
 * or stream, reading one row ahead into current. The constructor clamps the fetch size, binds
 * parameters, applies the statement's timeout or the config default, executes the query, and
 * pre-reads the first row; if a SQLException occurs, it closes itself before rethrowing. Each row
 * goes through the transformer's transformOrOmit, and rows it omits are skipped; once the result
 * set is exhausted, the transformer's last() may supply one final item. close releases the result
 * set and the statement, then closes the transformer.
 */
package com.oracle.pic.kiev.sql;

import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionUncheckedException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.jdbc.OraclePreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*NOT Thread Safe*/
public class SelectQueryResult<T> implements AutoCloseable, Iterable<T> {
    private static final Logger log = LoggerFactory.getLogger(SelectQueryResult.class);

    // Bounds applied to the requested fetch size
    static final int MIN_FETCH_SIZE = 10;
    private static final int MAX_FETCH_SIZE = 2000;

    private final SqlStatement query;
    private final ResultSetTransformer<T> rsTransformer;

    private OraclePreparedStatement pstmt;
    private ResultSet rs;
    /**
     * True while current holds a read-ahead row that next() has not yet returned; next() clears it
     * so the following hasNext() reads again.
     */
    private boolean advanced;
    private boolean closed;
    /**
     * Null means no row is left, so hasNext() reports false.
     */
    private T current;
    /**
     * When false, an exception from the transformer's close is logged instead of thrown, so it
     * does not mask the error already being raised.
     */
    private boolean allowRsTransformerToThrow;
    /**
     * Once set, no further rs.next() calls are made and last() is not called again.
     */
    private boolean reachedEnd;

    SelectQueryResult(Connection conn,
                      SqlSessionVendorConfig config,
                      SqlStatement query,
                      ResultSetTransformer<T> rsTransformer) throws SqlSessionException {
        this.query = query;
        this.rsTransformer = rsTransformer;
        this.pstmt = null;
        this.rs = null;
        this.advanced = false;
        this.closed = false;
        this.current = null;
        this.allowRsTransformerToThrow = true;
        this.reachedEnd = false;
        try {
            log.debug(sql());
            pstmt = (OraclePreparedStatement) conn.prepareStatement(sql());
            // Clamps the requested size to the range 10 to 2000; for example, 5 becomes 10, 5000
            // becomes 2000 and 500 stays 500.
            int fetchSize = Math.max(MIN_FETCH_SIZE, Math.min(MAX_FETCH_SIZE, query.fetchSize()));
            pstmt.setFetchSize(fetchSize);
            if (query.binder().isPresent()) query.binder().get().bind(pstmt);
            // A positive per-statement timeout wins; otherwise the config default is used if it is
            // positive, and if neither is positive no timeout is set.
            if (query.timeoutSeconds() > 0) {
                pstmt.setQueryTimeout(query.timeoutSeconds());
            } else if (config.getDefaultQueryTimeoutSeconds() > 0) {
                pstmt.setQueryTimeout(config.getDefaultQueryTimeoutSeconds());
            }
            rs = pstmt.executeQuery();
            advance();
        } catch (SQLException e) {
            // the SQL exception takes precedence over a failure of the transformer's close
            allowRsTransformerToThrow = false;
            // and close resources
            this.close();
            throw JdbcUtils.toSessionException("Failed to execute SQL query statement", sql(), e);
        }
    }

    private String sql() {
        return query.sql();
    }

    private void advance() {
        if (!this.advanced) {
            try {
                this.current = readNextRow();
            } catch (SQLException e) {
                // iterator methods cannot throw checked exceptions
                allowRsTransformerToThrow = false;
                throw new SqlSessionUncheckedException("Failed reading results of SQL statement: " + sql() , e);
            }
            this.advanced = true;
        }
    }

    private T readNextRow() throws SQLException {
        // Repeated calls after the end return null without touching rs or calling last() a second
        // time.
        if (reachedEnd) {
            return null;
        }
        // Keeps reading while the transformer omits rows, so one call may consume several rows.
        while (rs.next()) {
            final Optional<T> transformResultOrSkip = rsTransformer.transformOrOmit(rs);
            if (transformResultOrSkip.isPresent()) {
                return transformResultOrSkip.get();
            }
        }
        reachedEnd = true;
        final Optional<T> last = rsTransformer.last();
        return last.orElse(null);
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                // Reads only when no row is pending, so calling hasNext() repeatedly does not skip
                // rows.
                advance();
                return current != null;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    // the NoSuchElementException takes precedence over a failure of the transformer's close
                    allowRsTransformerToThrow = false;
                    throw new NoSuchElementException();
                }
                advanced = false;
                return current;
            }
        };
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        JdbcUtils.quietClose(rs);
        JdbcUtils.quietClose(pstmt);
        // Set before closing the transformer, so a second close() returns early even if the
        // transformer's close threw.
        closed = true;
        try {
            rsTransformer.close();
        } catch (Exception e) {
            if (allowRsTransformerToThrow) {
                throw e;
            } else {
                log.error("Query and rsTransformer threw an exception. Throwing the former and logging the latter", e);
            }
        }
    }

    public Stream<T> stream() {
        // Sequential stream over the iterator; rows come from the result set once, so the stream
        // can be consumed only once.
        return StreamSupport.stream(this.spliterator(), false);
    }
}
