// Stand-in for the connection pool's oracle.ucp.jdbc.LabelableConnection: the labels a pooled
// connection carries.
package oracle.ucp.jdbc;

import java.sql.SQLException;
import java.util.Properties;

public interface LabelableConnection {
    void applyConnectionLabel(String key, String value) throws SQLException;

    /** A copy of the connection's labels (empty when it has none). */
    Properties getConnectionLabels() throws SQLException;
}
