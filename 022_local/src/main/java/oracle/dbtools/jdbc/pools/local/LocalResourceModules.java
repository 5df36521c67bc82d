/*
 * Offered for injection through @Provides, with an empty injectable constructor; it holds no
 * state.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The resource modules defined in the pool folders of the local configuration.
 */
@Provides
public class LocalResourceModules {
	@Inject
	public LocalResourceModules() {
	}
}
