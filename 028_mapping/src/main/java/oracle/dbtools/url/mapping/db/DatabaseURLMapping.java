/*
 * Pairs the pool locator a request is mapped to with that pool's data source. Both are fixed at
 * construction, and toString names the pool through the locator, so the locator must not be null.
 */
package oracle.dbtools.url.mapping.db;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;

/**
 * The pool a request is mapped to, and its database.
 */
public final class DatabaseURLMapping {
	private final JDBCPoolLocator locator;
	private final JDBCDataSource dataSource;

	public DatabaseURLMapping(JDBCPoolLocator locator, JDBCDataSource dataSource) {
		this.locator = locator;
		this.dataSource = dataSource;
	}

	public JDBCPoolLocator locator() {
		return locator;
	}

	public JDBCDataSource dataSource() {
		return dataSource;
	}

	@Override
	public String toString() {
		return "DatabaseURLMapping [pool=" + locator.name() + "]";
	}
}
