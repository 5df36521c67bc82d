// Stand-in for the database driver's oracle.jdbc.OraclePreparedStatement: the driver's binds and
// DML "RETURNING ... INTO ?" results.
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import oracle.sql.INTERVALDS;
import oracle.sql.RAW;

public interface OraclePreparedStatement extends PreparedStatement {
    void setRAW(int parameterIndex, RAW value) throws SQLException;

    void setINTERVALDS(int parameterIndex, INTERVALDS value) throws SQLException;

    void setBytesForBlob(int parameterIndex, byte[] value) throws SQLException;

    /** Marks a parameter as one of the INTO targets of the statement's RETURNING clause. */
    void registerReturnParameter(int parameterIndex, int sqlType) throws SQLException;

    /** The rows of the RETURNING clause after the statement ran, one per changed row. */
    ResultSet getReturnResultSet() throws SQLException;
}
