/*
 * Collects path tokens, either fresh or copied from an existing pattern, and edits them with
 * folder, file, parameter, glob and pop calls. On build it writes the prefix and tokens as pattern
 * text for RoutePatternsProvider to parse again, so the kind of the result comes from that parse.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a route pattern segment by segment.
 */
class RoutePatternBuilder implements RoutePattern.Builder {
	private final List<PathToken> tokens = new ArrayList<>();
	private String prefix = "";

	RoutePatternBuilder() {
	}

	RoutePatternBuilder(Iterable<PathToken> tokens) {
		tokens.forEach(this.tokens::add);
	}

	@Override
	public RoutePattern.Builder parameter(RoutePattern.ParameterModifier modifier, String value) {
		checkName(value);
		tokens.add(PathToken.parameter(value, modifier));
		return this;
	}

	@Override
	public RoutePattern.Builder parameter(RoutePattern.ParameterModifier modifier, Iterable<String> values) {
		for (String value : values) {
			// Each name is checked just before it is added, so a bad name part-way through leaves
			// the earlier parameters in place.
			parameter(modifier, value);
		}
		return this;
	}

	@Override
	public RoutePattern.Builder parameter(String value) {
		checkName(value);
		tokens.add(PathToken.parameter(value, null));
		return this;
	}

	@Override
	public RoutePattern.Builder pop() {
		// Pop on an empty builder does nothing.
		if (!tokens.isEmpty()) {
			tokens.remove(tokens.size() - 1);
		}
		return this;
	}

	@Override
	public RoutePattern.Builder folder(String name) {
		if (name == null || name.isEmpty() || name.contains("/")) {
			throw new IllegalArgumentException("Not a folder name: " + name);
		}
		tokens.add(PathToken.literal(name));
		return this;
	}

	@Override
	public RoutePattern.Builder glob() {
		tokens.add(PathToken.glob());
		return this;
	}

	@Override
	public RoutePattern.Builder file(String name) {
		// Unlike folder, file allows an empty name; it adds an empty segment, so the built text
		// ends in '/' and the pattern is a collection.
		if (name == null || name.contains("/")) {
			throw new IllegalStateException("Not a file name: " + name);
		}
		tokens.add(PathToken.literal(name));
		return this;
	}

	@Override
	public RoutePattern.Builder prefix(CharSequence prefix) {
		this.prefix = prefix == null ? "" : prefix.toString();
		return this;
	}

	@Override
	public RoutePattern build() {
		// Drops one trailing slash of the prefix before joining, e.g. prefix "/api/" with folder
		// "emp" and parameter "id" gives "/api/emp/:id"; no prefix and no tokens give "/".
		StringBuilder text = new StringBuilder(prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix);
		for (PathToken token : tokens) {
			text.append('/').append(token);
		}
		return RoutePatternsProvider.getInstance().routePattern(text.length() == 0 ? "/" : text.toString());
	}

	private static void checkName(String name) {
		if (name == null || name.isEmpty() || name.contains("/")) {
			throw new IllegalArgumentException("Not a parameter name: " + name);
		}
	}
}
