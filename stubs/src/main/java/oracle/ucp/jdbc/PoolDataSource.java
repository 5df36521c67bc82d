// Stand-in for the connection pool's oracle.ucp.jdbc.PoolDataSource: a data source that hands out
// pooled, labelled connections.
package oracle.ucp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import javax.sql.DataSource;
import oracle.ucp.ConnectionLabelingCallback;

public interface PoolDataSource extends DataSource {
    void setConnectionFactoryClassName(String className) throws SQLException;

    void setURL(String url) throws SQLException;

    void setUser(String user) throws SQLException;

    void setPassword(String password) throws SQLException;

    void setConnectionProperties(Properties properties) throws SQLException;

    void setMaxPoolSize(int size) throws SQLException;

    /** Seconds a connection may stay unused in the pool before it is closed; 0 keeps it. */
    void setMaxIdleTime(int seconds) throws SQLException;

    void setMaxStatements(int statements) throws SQLException;

    void setConnectionPoolName(String name) throws SQLException;

    String getConnectionPoolName();

    void registerConnectionLabelingCallback(ConnectionLabelingCallback callback) throws SQLException;

    /** A connection whose labels match (through the labelling callback) the ones requested. */
    Connection getConnection(Properties labels) throws SQLException;

    int getBorrowedConnectionsCount() throws SQLException;

    JDBCConnectionPoolStatistics getStatistics();
}
