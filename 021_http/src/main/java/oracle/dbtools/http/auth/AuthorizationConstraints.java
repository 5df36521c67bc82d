/*
 * Hands out fresh AuthorizationMappings builders, each tied to the injected RoutePatterns so that
 * their pattern sets come from the same source.
 */
package oracle.dbtools.http.auth;

import jakarta.inject.Inject;

import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the mappings from route patterns to authorization constraints.
 */
@Provides
public class AuthorizationConstraints {
	private final RoutePatterns routes;

	@Inject
	public AuthorizationConstraints(RoutePatterns routes) {
		this.routes = routes;
	}

	public AuthorizationMappings.Builder mappingsBuilder() {
		return new AuthorizationMappings.Builder(routes);
	}
}
