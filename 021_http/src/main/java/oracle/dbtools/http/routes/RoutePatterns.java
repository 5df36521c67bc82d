/*
 * The entry point for parsing route pattern text and starting pattern set builders; getInstance
 * returns the shared RoutePatternsProvider instance.
 */
package oracle.dbtools.http.routes;

/**
 * Makes route patterns and pattern sets.
 */
public interface RoutePatterns {
	static RoutePatterns getInstance() {
		return RoutePatternsProvider.getInstance();
	}

	/**
	 * Parses a pattern such as <code>/oauth/clients/:id</code>: segments are literal text,
	 * <code>:name</code> parameters (<code>:name?</code> optional, <code>:name*</code> the rest of the
	 * path) or <code>*</code> globs.
	 */
	RoutePattern routePattern(String pattern);

	<T> RoutePatternSet.Builder<T> patternSet(Class<T> type);
}
