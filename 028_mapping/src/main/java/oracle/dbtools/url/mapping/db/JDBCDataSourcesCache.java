/*
 * Caches one JDBCDataSource per host name in a Guava LoadingCache whose builder comes from
 * CacheConfigurations. On a miss, the cache asks each JDBCDataSourceLoader in iteration order and
 * keeps the first data source one returns. It passes the host to each loader as a
 * TenantMappingIdentifier derived through HostRequest.
 */
package oracle.dbtools.url.mapping.db;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.inject.Inject;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifiers;

/**
 * A loading cache for {@link JDBCDataSource}s.
 * <p>
 * Instantiated by the DI container and uses the {@link JDBCDataSourceLoader}
 * to maintain a cache of JDBCDataSources keyed by the hostname.
 * 
 * 
 */

@Provides(JDBCDataSourcesCache.class)
@ApplicationScoped
public final class JDBCDataSourcesCache {

	private final LoadingCache<String, JDBCDataSource> cache;
	/**
	 * Used by getDataSource and removeDataSource without a null check, unlike the guarded use
	 * inside the loader.
	 */
	private Log log;

	@Inject
	public JDBCDataSourcesCache(Iterable<JDBCDataSourceLoader> loaders, final Log log,
			final TenantMappingIdentifiers mappingIdentifiers, CacheConfigurations cacheConfs) {
		this.log = log;
		this.cache = cacheConfs.JDBCDataSources().cacheBuilder().build(new CacheLoader<String, JDBCDataSource>() {
			@Override
			public JDBCDataSource load(String host) {
				if (log != null) {
					log.fine( "JDBCDataSource for " + host
							+ " not found in cache. Will now iterate of JDBCDataSourceLoader instances to find one.");
				}
				for (JDBCDataSourceLoader loader : loaders) {
					// The identifier is rebuilt from the same host for each loader tried.
					HostRequest request = HostRequest.from(host);
					TenantMappingIdentifier id = mappingIdentifiers.from(request);
					Optional<JDBCDataSource> dataSource = loader.dataSource(id);
					if (dataSource.isPresent()) {
						return dataSource.get();
					}
				}
				// Under Guava, a null from load raises InvalidCacheLoadException and caches
				// nothing, so a later lookup of the same host retries every loader.
				return null;
			}

		});
	}

	/**
	 * Returns null both when no loader supplies a source and when loading fails.
	 */
	public JDBCDataSource getDataSource(String host) {
		try {
			return cache.get(host);
		} catch (ExecutionException | CacheLoader.InvalidCacheLoadException e) {
			log.fine("No dataSource found for hostname: " + host);
		}
		return null;
	}
	
	/**
	 * Evicts the entry so the next getDataSource reloads it through the loaders; any failure is
	 * only logged at fine level.
	 */
	public void removeDataSource(String host) {
		try{
			cache.invalidate(host);}
		catch (Exception e){
			log.fine("Error occurred removing the cached value for host: " + host + ", Reason: " + e.getLocalizedMessage());
		}
	}

}
