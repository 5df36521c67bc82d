// Stand-in for the database driver's oracle.jdbc.OracleConnection: the driver's connection type.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection {
    /** Rows fetched per round trip for the statements of this connection. */
    void setDefaultRowPrefetch(int rows) throws SQLException;

    int getDefaultRowPrefetch();
}
