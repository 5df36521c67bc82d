package oracle.dbtools.plugin.api.jdbc;

/**
 * The databases requests are mapped to.
 */
public interface JDBCDataSources {
	/**
	 * @return the database of the host, or <code>null</code>
	 */
	JDBCDataSource dataSource(String host);

	/**
	 * @return the database of the default pool, or <code>null</code>
	 */
	JDBCDataSource defaultDataSource();
}
