/*
 * Represents one segment of a route pattern as a type, a value and an optional parameter modifier.
 * parse reads it from text, and toString writes it back in the same syntax, which
 * RoutePatternBuilder parses again when it builds a pattern.
 */
package oracle.dbtools.http.routes;

import java.util.Objects;

/**
 * One path segment of a route pattern: literal text, a parameter, or a glob.
 */
public final class PathToken {
	public enum Type {
		/** a segment matched as written */
		LITERAL,
		/** <code>:name</code>, one segment; <code>:name?</code> may be empty; <code>:name*</code> takes the rest of the path */
		PARAMETER,
		/** <code>*</code>, the rest of the path */
		GLOB
	}

	private final Type type;
	private final String value;
	/**
	 * Null for literals, globs and plain parameters.
	 */
	private final RoutePattern.ParameterModifier modifier;

	private PathToken(Type type, String value, RoutePattern.ParameterModifier modifier) {
		this.type = type;
		this.value = value;
		this.modifier = modifier;
	}

	static PathToken literal(String text) {
		return new PathToken(Type.LITERAL, text, null);
	}

	static PathToken parameter(String name, RoutePattern.ParameterModifier modifier) {
		return new PathToken(Type.PARAMETER, name, modifier);
	}

	static PathToken glob() {
		return new PathToken(Type.GLOB, RoutePattern.WILDCARD, null);
	}

	/**
	 * Parses one segment of a pattern's text.
	 */
	static PathToken parse(String segment) {
		if (RoutePattern.WILDCARD.equals(segment)) {
			return glob();
		}
		// Only a segment longer than one character that starts with ':' is a parameter, so a lone
		// ":" stays a literal.
		if (segment.length() > 1 && segment.charAt(0) == ':') {
			char last = segment.charAt(segment.length() - 1);
			for (RoutePattern.ParameterModifier modifier : RoutePattern.ParameterModifier.values()) {
				// Requires a length above two so the name left after stripping ':' and the symbol
				// is not empty; e.g. ":path*" gives parameter "path" with the modifier whose
				// symbol is '*', while a two-character ":x" falls through to a parameter named "x"
				// even when x is a modifier symbol.
				if (last == modifier.symbol() && segment.length() > 2) {
					return parameter(segment.substring(1, segment.length() - 1), modifier);
				}
			}
			return parameter(segment.substring(1), null);
		}
		// Everything else is literal text, including the empty segment left by a trailing slash.
		return literal(segment);
	}

	public Type type() {
		return type;
	}

	/**
	 * @return the literal text, or the parameter's name
	 */
	public String value() {
		return value;
	}

	/**
	 * @return the modifier of a parameter, <code>null</code> for none
	 */
	public RoutePattern.ParameterModifier modifier() {
		return modifier;
	}

	/**
	 * @return the token as written in a pattern
	 */
	@Override
	public String toString() {
		switch (type) {
		case PARAMETER:
			return ":" + value + (modifier == null ? "" : String.valueOf(modifier.symbol()));
		default:
			return value;
		}
	}

	/**
	 * The form that decides equality of patterns: parameter names do not count.
	 */
	String canonical() {
		// Drops the parameter name but keeps the modifier symbol, so ":id" and ":no" both give
		// ":", and "/emp/:id" and "/emp/:no" have the same canonical text.
		return type == Type.PARAMETER ? ":" + (modifier == null ? "" : String.valueOf(modifier.symbol())) : value;
	}

	@Override
	public boolean equals(Object obj) {
		// Unlike canonical, equality does compare parameter names.
		return obj instanceof PathToken && type == ((PathToken) obj).type && value.equals(((PathToken) obj).value)
				&& modifier == ((PathToken) obj).modifier;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, value, modifier);
	}
}
