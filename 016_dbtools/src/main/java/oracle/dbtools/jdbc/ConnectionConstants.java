package oracle.dbtools.jdbc;

/**
 * Marks the classes that share the JDBC connection constants; it holds none itself.
 */
public interface ConnectionConstants {
}
