/*
 * Holds one fixed size and lifetime pair per application cache, and each cache gets its Guava
 * builder from the matching accessor. Being application scoped, there is one set of limits. The
 * limits are 2000 entries and 60 minutes for dispatchers, 1000 and 15 for principals, 500 and 15
 * for catalog documents, and 500 and 60 for data sources.
 */
package oracle.dbtools.cache;

import java.util.concurrent.TimeUnit;

import com.google.common.cache.CacheBuilder;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The sizes and lifetimes of the application's caches.
 */
@Provides
@ApplicationScoped
public class CacheConfigurations {
	private final CacheConfiguration dispatchableServlets = new CacheConfiguration(2000, 60);
	private final CacheConfiguration principals = new CacheConfiguration(1000, 15);
	private final CacheConfiguration catalog = new CacheConfiguration(500, 15);
	private final CacheConfiguration jdbcDataSources = new CacheConfiguration(500, 60);

	/** the dispatcher chosen for each tenant, method and path */
	public CacheConfiguration dispatchableServlets() {
		return dispatchableServlets;
	}

	/** the principals of authenticated sessions */
	public CacheConfiguration principals() {
		return principals;
	}

	/** the metadata catalog documents */
	public CacheConfiguration catalog() {
		return catalog;
	}

	/** the data sources of the database pools */
	public CacheConfiguration JDBCDataSources() {
		return jdbcDataSources;
	}

	/**
	 * One cache's limits: at most <code>maximumSize</code> entries, each dropped
	 * <code>expireMinutes</code> after its last use.
	 */
	public static final class CacheConfiguration {
		private final long maximumSize;
		private final long expireMinutes;

		CacheConfiguration(long maximumSize, long expireMinutes) {
			this.maximumSize = maximumSize;
			this.expireMinutes = expireMinutes;
		}

		public CacheBuilder<Object, Object> cacheBuilder() {
			// Returns a fresh builder on each call, so a caller may add its own settings before
			// building. Expiry counts from the last read or write of each entry.
			return CacheBuilder.newBuilder().maximumSize(maximumSize).expireAfterAccess(expireMinutes, TimeUnit.MINUTES);
		}
	}
}
