/*
 * A source that lists the locators of every database pool.
 */
package oracle.dbtools.jdbc.pools;

/**
 * Lists the database pools.
 */
public interface JDBCPoolEnumerator {
	Iterable<JDBCPoolLocator> poolLocators();
}
