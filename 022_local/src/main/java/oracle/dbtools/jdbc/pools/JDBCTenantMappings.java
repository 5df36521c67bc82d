/*
 * An application-scoped factory for pool tenant mappings. It caches one data source per pool
 * locator, so every mapping for the same pool shares one connection target. The cache is keyed by
 * locator equality, which makes locator equals and hashCode part of its contract. It also reads a
 * data source back out of any tenant mapping that carries a database mapping.
 */
package oracle.dbtools.jdbc.pools;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.jdbc.pools.local.LocalPathMappings;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.db.JDBCDataSourceImpl;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * Makes the tenant mappings of pools, one data source per pool.
 */
@Provides
@ApplicationScoped
public class JDBCTenantMappings {
	private final Log log;
	private final TenantMappingCacheFactory cacheFactory;
	private final JDBCAuthenticatedSchemas schemas;
	/**
	 * This is concurrent because mappings may be requested from many threads. Entries are never
	 * removed.
	 */
	private final Map<JDBCPoolLocator, JDBCDataSource> dataSources = new ConcurrentHashMap<>();

	@Inject
	public JDBCTenantMappings(Log log, TenantMappingCacheFactory cacheFactory, JDBCAuthenticatedSchemas schemas) {
		this.log = log;
		this.cacheFactory = cacheFactory;
		this.schemas = schemas;
	}

	public JDBCTenantMapping mapping(RequestMapper mapper, JDBCPoolLocator locator) {
		return new JDBCTenantMapping(log, cacheFactory, mapper, locator, dataSource(locator));
	}

	/**
	 * The path mappings decide which requests reach the pool before the mapper sees them, so the
	 * mapping is the same as without them.
	 */
	public JDBCTenantMapping mapping(RequestMapper mapper, JDBCPoolLocator locator, LocalPathMappings pathMappings) {
		// The path mappings are accepted but not used, so this returns exactly what the
		// two-argument form returns.
		return mapping(mapper, locator);
	}

	/**
	 * @return the database of the mapping's own pool, <code>null</code> when it has none
	 */
	public JDBCDataSource dataSource(TenantMapping mapping) {
		// Any mapping that is not a DatabaseTenantMappingBase gives null, as does one whose
		// database mapping is null.
		if (mapping instanceof DatabaseTenantMappingBase) {
			DatabaseURLMapping url = ((DatabaseTenantMappingBase) mapping).databaseMapping();
			return url == null ? null : url.dataSource();
		}
		return null;
	}

	private JDBCDataSource dataSource(JDBCPoolLocator locator) {
		// computeIfAbsent builds at most one data source per equal locator. JDBCServiceLocator
		// equality ignores host context, so two service locators that differ only in host share
		// the data source built with the first one's host context.
		return dataSources.computeIfAbsent(locator, l -> new JDBCDataSourceImpl(
				DataSourceTarget.of(log, l.name(), l.conf(), l.hostContext()), schemas));
	}
}
