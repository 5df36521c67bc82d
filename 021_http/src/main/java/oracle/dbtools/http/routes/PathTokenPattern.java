/*
 * Compiles a sequence of path tokens into one regular expression plus a parallel list of capture
 * names, then matches whole paths against it to extract parameters. The base class receives the
 * canonical text, without parameter names, while toString keeps the names. A match wraps the
 * captured values in a RoutePatternMatch that decodes them on request.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.TailedIterable;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A route pattern made of path tokens, matched as a whole against a path. For example
 * <code>/oauth/clients/:id</code> matches <code>/oauth/clients/7</code> with <code>id=7</code>, and
 * <code>/_/landing/:path*</code> matches <code>/_/landing/css/a.css</code> with
 * <code>path=css/a.css</code>.
 */
abstract class PathTokenPattern extends RoutePatternBase {
	private final TailedIterable<PathToken> tokens;
	private final Pattern regex;
	/**
	 * Holds one name per capturing group, in group order; literals add neither a group nor a name.
	 */
	private final List<String> names;

	PathTokenPattern(TailedIterable<PathToken> tokens) {
		super(canonical(tokens).toCharArray());
		this.tokens = tokens;
		this.names = new ArrayList<>();
		StringBuilder regex = new StringBuilder();
		for (PathToken token : tokens) {
			// A '/' goes before each token, so "/oauth/clients/:id" compiles to a quoted "oauth"
			// and "clients" followed by "/([^/]+)", with names [id].
			regex.append('/');
			switch (token.type()) {
			case GLOB:
				regex.append("(.*)");
				names.add(RoutePattern.GLOB_PREFIX);
				break;
			case PARAMETER:
				RoutePattern.ParameterModifier modifier = token.modifier();
				// An eager parameter spans slashes, an optional one may match an empty segment,
				// and a plain one needs at least one non-slash character.
				regex.append(modifier == RoutePattern.ParameterModifier.EAGER ? "(.*)"
						: modifier == RoutePattern.ParameterModifier.OPTIONAL ? "([^/]*)" : "([^/]+)");
				names.add(token.value());
				break;
			default:
				regex.append(Pattern.quote(token.value()));
			}
		}
		// With no tokens the expression is "/", which matches only the root path.
		this.regex = Pattern.compile(regex.length() == 0 ? "/" : regex.toString());
	}

	private static String canonical(Iterable<PathToken> tokens) {
		StringBuilder text = new StringBuilder();
		for (PathToken token : tokens) {
			text.append('/').append(token.canonical());
		}
		return text.length() == 0 ? "/" : text.toString();
	}

	@Override
	protected RoutePatternMatch matches(String path, MultiMap<String, String> queryParameters) {
		Matcher m = regex.matcher(path);
		// matches() needs the whole path to fit, so "/oauth/clients/7/x" does not match
		// "/oauth/clients/:id".
		if (!m.matches()) {
			return null;
		}
		ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
		for (int i = 0; i < names.size(); i++) {
			// Group i + 1 holds the value for names[i] because each glob or parameter added
			// exactly one group; e.g. "/a/:x?" matched against "/a/" gives x = "".
			parameters.add(names.get(i), m.group(i + 1));
		}
		return new RoutePatternMatchImpl(parameters.build());
	}

	/**
	 * A pattern ending in a slash names a collection, e.g. <code>/emp/</code>.
	 */
	@Override
	public boolean isCollection() {
		PathToken tail = tokens.tail();
		// "/emp/" parses to "emp" followed by an empty literal, and that empty tail makes it a
		// collection; when tail() yields null the pattern is not one.
		return tail != null && tail.type() == PathToken.Type.LITERAL && tail.value().isEmpty();
	}

	@Override
	public TailedIterable<PathToken> tokens() {
		return tokens;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (PathToken token : tokens) {
			text.append('/').append(token);
		}
		return text.length() == 0 ? "/" : text.toString();
	}

	private static final class RoutePatternMatchImpl implements RoutePatternMatch {
		private final MultiMap<String, String> parameters;

		RoutePatternMatchImpl(MultiMap<String, String> parameters) {
			this.parameters = parameters;
		}

		@Override
		public MultiMap<String, String> parameters() {
			return parameters;
		}

		@Override
		public MultiMap<String, String> parameters(boolean decode) {
			if (!decode) {
				return parameters;
			}
			// Builds a new map on each call with every value decoded; keys are left as they are.
			ImmutableMultiMap.Builder<String, String> decoded = Immutables.multiMaps().builder();
			for (java.util.Map.Entry<String, String> e : parameters.entries()) {
				decoded.add(e.getKey(), oracle.dbtools.common.util.URLEncoding.decode(e.getValue()));
			}
			return decoded.build();
		}

		@Override
		public String toString() {
			return parameters.toString();
		}
	}
}
