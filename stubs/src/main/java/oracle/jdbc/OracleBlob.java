// Stand-in for the database driver's oracle.jdbc.OracleBlob.
package oracle.jdbc;

import java.sql.Blob;

/**
 * Declares no methods here, unlike the driver's OracleBlob, which adds Oracle-specific methods
 * such as isTemporary.
 */
public interface OracleBlob extends Blob {
}
