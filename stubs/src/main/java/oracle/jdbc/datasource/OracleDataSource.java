// Stand-in for the database driver's oracle.jdbc.datasource.OracleDataSource: a data source set
// up by URL and connection properties.
package oracle.jdbc.datasource;

import java.sql.SQLException;
import java.util.Properties;
import javax.sql.DataSource;

public interface OracleDataSource extends DataSource {
    void setURL(String url) throws SQLException;

    String getURL() throws SQLException;

    void setUser(String user) throws SQLException;

    void setPassword(String password) throws SQLException;

    void setConnectionProperties(Properties properties) throws SQLException;

    Properties getConnectionProperties() throws SQLException;
}
