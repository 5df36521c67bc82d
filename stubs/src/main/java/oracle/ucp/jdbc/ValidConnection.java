// Stand-in for the connection pool's oracle.ucp.jdbc.ValidConnection.
package oracle.ucp.jdbc;

import java.sql.SQLException;

public interface ValidConnection {
    /** Marks the connection so the pool closes it on return instead of handing it out again. */
    void setInvalid() throws SQLException;

    boolean isValid() throws SQLException;
}
