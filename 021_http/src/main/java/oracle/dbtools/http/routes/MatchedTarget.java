/*
 * The result of choosing a pattern for a path: the pattern, its declaration index, the parameters
 * it extracted, and its targets.
 */
package oracle.dbtools.http.routes;

import java.util.Set;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The targets of the route pattern a request matched.
 */
public interface MatchedTarget<T> {
	/**
	 * @return the order in which the pattern was declared
	 */
	int index();

	MultiMap<String, String> parameters();

	MultiMap<String, String> parameters(boolean decode);

	RoutePattern pattern();

	Set<T> targets();
}
