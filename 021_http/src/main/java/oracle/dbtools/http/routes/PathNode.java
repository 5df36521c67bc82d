/*
 * Indexes patterns made only of literal segments by their text, so an exact path lookup is a
 * single map get.
 */
package oracle.dbtools.http.routes;

import java.util.HashMap;
import java.util.Map;

/**
 * The index of the route patterns without parameters or globs by their path, so that such a path is
 * found without trying every pattern.
 */
final class PathNode<T> {
	private final Map<String, RoutePattern> literals = new HashMap<>();

	private PathNode() {
	}

	static <T> PathNode<T> root() {
		return new PathNode<>();
	}

	void add(RoutePattern pattern, T target) {
		for (PathToken token : pattern.tokens()) {
			if (token.type() != PathToken.Type.LITERAL) {
				return;
			}
		}
		// Keyed by the pattern's text, such as "/emp/", so choose needs the exact path with its
		// leading slash; putIfAbsent keeps the first pattern added for a given text.
		literals.putIfAbsent(pattern.toString(), pattern);
	}

	/**
	 * @return the literal pattern of exactly this path, or <code>null</code>
	 */
	RoutePattern choose(String path) {
		return literals.get(path);
	}
}
