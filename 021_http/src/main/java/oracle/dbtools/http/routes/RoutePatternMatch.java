package oracle.dbtools.http.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The parameters a route pattern took from a path it matched.
 */
public interface RoutePatternMatch {
	/**
	 * @return the parameters as they were in the path, still encoded
	 */
	MultiMap<String, String> parameters();

	/**
	 * @param decode whether to decode the values' percent-encoding
	 */
	MultiMap<String, String> parameters(boolean decode);
}
