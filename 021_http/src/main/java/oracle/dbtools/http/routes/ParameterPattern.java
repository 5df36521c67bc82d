/*
 * The pattern kind chosen when segments include parameters but no glob; modify starts a
 * RoutePatternBuilder from a copy of its tokens, leaving this pattern unchanged.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.common.util.TailedIterable;

/**
 * A route pattern holding parameter (<code>:name</code>) tokens and no glob, e.g.
 * <code>greeting/:name</code>.
 */
public class ParameterPattern extends PathTokenPattern implements RoutePattern {
	ParameterPattern(TailedIterable<PathToken> tokens) {
		super(tokens);
	}

	@Override
	public Builder modify() {
		return new RoutePatternBuilder(tokens());
	}
}
