// Stand-in for the connection pool's oracle.ucp.jdbc.JDBCConnectionPoolStatistics: connection
// counts of a pool at one moment.
package oracle.ucp.jdbc;

public interface JDBCConnectionPoolStatistics {
    int getAvailableConnectionsCount();

    int getBorrowedConnectionsCount();

    int getTotalConnectionsCount();
}
