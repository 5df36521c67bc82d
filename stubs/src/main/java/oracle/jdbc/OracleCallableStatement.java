// Stand-in for the database driver's oracle.jdbc.OracleCallableStatement.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;
import oracle.sql.RAW;

/**
 * Only getRAW is declared here, while the driver's interface declares many more Oracle-specific
 * getters.
 */
public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {
    RAW getRAW(int parameterIndex) throws SQLException;
}
