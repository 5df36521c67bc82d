/*
 * Defines a mapping from route patterns to targets that is built through a Builder and chosen from
 * by request or by path; modify yields a builder for deriving a changed set.
 */
package oracle.dbtools.http.routes;

import java.util.Collection;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.builder.CanBuild;

/**
 * Route patterns and their targets; chooses the most specific pattern matching a path.
 */
public interface RoutePatternSet<T> {
	/**
	 * @return the match of the request's path, or <code>null</code>
	 */
	MatchedTarget<T> choose(HttpServletRequest request);

	MatchedTarget<T> choose(String path);

	Collection<Entry<RoutePattern, T>> entries();

	boolean isEmpty();

	Builder<T> modify();

	interface Builder<T> extends CanBuild<RoutePatternSet<T>> {
		/**
		 * @throws DuplicateRoutePatternException when the pattern has another target and multiple
		 *         targets are not allowed
		 */
		Builder<T> add(RoutePattern pattern, T target);

		Builder<T> add(String pattern, T target);

		Builder<T> add(RoutePatternSet<T> existing);

		/**
		 * Decides whether adding an already mapped pattern raises DuplicateRoutePatternException
		 * or keeps several targets for it.
		 */
		Builder<T> allowMultipleTargets(boolean allowMultipleTargets);
	}
}
