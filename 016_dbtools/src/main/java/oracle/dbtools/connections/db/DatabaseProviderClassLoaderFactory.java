/*
 * Single-method contract that maps a JDBC driver class name to the class loader able to load it.
 */
package oracle.dbtools.connections.db;

/**
 * Supplies the class loader that holds a JDBC driver class (null when it does not know it).
 */
public interface DatabaseProviderClassLoaderFactory {
	ClassLoader getClassLoader(String driverClass);
}
