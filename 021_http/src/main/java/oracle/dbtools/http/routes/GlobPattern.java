/*
 * RoutePatternsProvider chooses this pattern kind when any segment is a glob; modify copies its
 * tokens into a fresh RoutePatternBuilder.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.common.util.TailedIterable;

/**
 * A route pattern holding a glob (<code>*</code>) token.
 */
public class GlobPattern extends PathTokenPattern implements RoutePattern {
	GlobPattern(TailedIterable<PathToken> tokens) {
		super(tokens);
	}

	@Override
	public Builder modify() {
		return new RoutePatternBuilder(tokens());
	}
}
