/*
 * Holds a route pattern set in which one pattern may carry several constraints. The builder adds
 * pattern and constraint pairs, and a lookup returns every constraint of the pattern the set
 * chooses for a path.
 */
package oracle.dbtools.http.auth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The authorization constraints of route patterns.
 */
public final class AuthorizationMappings {
	private final RoutePatternSet<AuthorizationConstraint> constraints;

	private AuthorizationMappings(RoutePatternSet<AuthorizationConstraint> constraints) {
		this.constraints = constraints;
	}

	/**
	 * @return the constraints of the pattern matching the path, empty when none matches
	 */
	public Iterable<AuthorizationConstraint> constraints(String path) {
		// choose gives null when no pattern matches the path, which is why an empty list is
		// returned in that case.
		MatchedTarget<AuthorizationConstraint> match = constraints.choose(path);
		// A new list is made on each call, so callers may change it without touching the set.
		return match == null ? Collections.emptyList() : new ArrayList<>(match.targets());
	}

	public static final class Builder {
		private final RoutePatternSet.Builder<AuthorizationConstraint> constraints;
		private final List<String> added = new ArrayList<>();

		Builder(RoutePatterns routes) {
			this.constraints = routes.patternSet(AuthorizationConstraint.class).allowMultipleTargets(true);
		}

		public Builder add(RoutePattern pattern, AuthorizationConstraint constraint) {
			constraints.add(pattern, constraint);
			added.add(pattern.toString());
			return this;
		}

		public AuthorizationMappings build() {
			return new AuthorizationMappings(constraints.build());
		}
	}
}
