/*
 * Parses pattern text into tokens and picks the pattern class from their kinds. It is annotated to
 * provide RoutePatterns for injection, while getInstance serves one static instance.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.TailedIterable;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides(RoutePatterns.class)
public class RoutePatternsProvider implements RoutePatterns {
	private static final RoutePatternsProvider INSTANCE = new RoutePatternsProvider();

	public static RoutePatternsProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public RoutePattern routePattern(String pattern) {
		String path = pattern.startsWith("/") ? pattern.substring(1) : pattern;
		List<PathToken> tokens = new ArrayList<>();
		boolean glob = false;
		boolean parameters = false;
		if (!path.isEmpty()) {
			// Only one leading slash was stripped. Splitting with limit -1 keeps empty segments,
			// so "emp/" yields "emp" and an empty literal, while "" or "/" yields no tokens at
			// all.
			for (String segment : path.split("/", -1)) {
				PathToken token = PathToken.parse(segment);
				glob |= token.type() == PathToken.Type.GLOB;
				parameters |= token.type() == PathToken.Type.PARAMETER;
				tokens.add(token);
			}
		}
		TailedIterable<PathToken> tailed = new TailedIterable<>(tokens);
		return glob ? new GlobPattern(tailed) : parameters ? new ParameterPattern(tailed) : new LiteralPatternImpl(tailed);
	}

	@Override
	public <T> RoutePatternSet.Builder<T> patternSet(Class<T> type) {
		return new RoutePatternSetImpl.Builder<>(null);
	}
}
