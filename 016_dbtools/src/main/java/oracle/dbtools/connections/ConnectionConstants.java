/*
 * Re-exposes the JDBC connection constants under the connections package name.
 */
package oracle.dbtools.connections;

public interface ConnectionConstants extends oracle.dbtools.jdbc.ConnectionConstants {
}
