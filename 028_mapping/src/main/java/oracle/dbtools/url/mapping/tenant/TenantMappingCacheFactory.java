/*
 * Creates tenant mapping caches for injection. Each call returns a new, empty cache around the
 * given loader, so callers that need one shared cache must keep the instance.
 */
package oracle.dbtools.url.mapping.tenant;

import jakarta.inject.Inject;

import java.util.Optional;
import java.util.function.Function;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes tenant mapping caches.
 */
@Provides
public class TenantMappingCacheFactory {
	@Inject
	public TenantMappingCacheFactory() {
	}

	/**
	 * @param loader loads the mapping of a key, empty when there is none
	 */
	public <K, V> TenantMappingCache<K, V> getTenantMappingCache(Function<Object, Optional<V>> loader) {
		return new TenantMappingCache<>(loader);
	}
}
