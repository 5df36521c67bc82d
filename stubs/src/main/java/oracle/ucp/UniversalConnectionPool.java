// Stand-in for the connection pool's oracle.ucp.UniversalConnectionPool: one named pool as the
// pool manager drives it.
package oracle.ucp;

import oracle.ucp.jdbc.JDBCConnectionPoolStatistics;

public interface UniversalConnectionPool {
    String getName();

    void start() throws UniversalConnectionPoolException;

    void stop() throws UniversalConnectionPoolException;

    /** Closes every connection; borrowed ones are closed when they come back. */
    void purge() throws UniversalConnectionPoolException;

    JDBCConnectionPoolStatistics getStatistics();
}
