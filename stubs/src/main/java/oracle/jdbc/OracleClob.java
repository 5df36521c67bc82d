// Stand-in for the database driver's oracle.jdbc.OracleClob.
package oracle.jdbc;

import java.sql.Clob;

/**
 * Declares no methods here, unlike the driver's OracleClob, which adds Oracle-specific methods
 * such as isTemporary.
 */
public interface OracleClob extends Clob {
}
