/*
 * Looks up data sources: the one for a tenant mapping identifier and the default pool's, each
 * empty when there is none.
 */
package oracle.dbtools.url.mapping.db;

import java.util.Optional;

import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;

/**
 * Finds the databases of hosts.
 */
public interface JDBCDataSourceLoader {
	Optional<JDBCDataSource> dataSource(TenantMappingIdentifier id);

	/**
	 * @return the database of the default pool, if there is one
	 */
	Optional<JDBCDataSource> defaultDataSource();
}
