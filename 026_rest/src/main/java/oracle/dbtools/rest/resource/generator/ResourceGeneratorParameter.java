/*
 * Declares the read-only view of a handler's bind parameter and a builder contract for it. It also
 * holds the Kind enum, whose static helpers turn stored text into a kind or a Java type.
 */
package oracle.dbtools.rest.resource.generator;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Locale;

import oracle.dbtools.common.stmt.ParameterAccess;

/**
 * A bind parameter of a handler: its bind name, the name it has in the request (its aliasing),
 * where its value comes from, its access and type.
 */
public interface ResourceGeneratorParameter {
	String name();

	String aliasing();

	Kind kind();

	ParameterAccess access();

	/**
	 * @return the Java type of the value
	 */
	Class<?> type();

	/**
	 * Where a parameter's value comes from and goes to.
	 */
	enum Kind {
		/** the request's path or query */
		URI,
		/** a header */
		HEADER,
		/** the response: status, headers */
		RESPONSE;

		/**
		 * @return the kind of the text, e.g. <code>uri</code>; URI for null
		 * @throws IllegalArgumentException for any other text
		 */
		public static Kind value(String text) {
			// Empty text also gives URI. Other text is upper-cased with the root locale before
			// valueOf, so "header" gives HEADER and "body" throws.
			return text == null || text.isEmpty() ? URI : valueOf(text.toUpperCase(Locale.ROOT));
		}

		public static String toString(Kind kind) {
			// Null-tolerant inverse of value: it gives the constant's name, e.g. "URI", or null
			// for null.
			return kind == null ? null : kind.name();
		}

		/**
		 * @param type a parameter type of a handler: STRING, INT, DOUBLE, BOOLEAN, LONG, TIMESTAMP or RESULTSET
		 * @return its Java type
		 * @throws IllegalArgumentException for any other type
		 */
		public static Class<?> databaseType(String type) {
			// Null maps to String, and the root locale makes the upper-casing the same under any
			// default locale. INTEGER is taken as INT, and NUMBER gives BigDecimal, so "number"
			// yields BigDecimal.class.
			switch (type == null ? "STRING" : type.toUpperCase(Locale.ROOT)) {
			case "STRING":
				return String.class;
			case "INT":
			case "INTEGER":
				return Integer.class;
			case "LONG":
				return Long.class;
			case "DOUBLE":
				return Double.class;
			case "NUMBER":
				return BigDecimal.class;
			case "BOOLEAN":
				return Boolean.class;
			case "TIMESTAMP":
				return Timestamp.class;
			case "RESULTSET":
				return ResultSet.class;
			default:
				throw new IllegalArgumentException("No parameter type " + type);
			}
		}
	}

	interface Builder {
		Builder name(String name);

		Builder aliasing(String aliasing);

		Builder kind(Kind kind);

		Builder access(ParameterAccess access);

		Builder type(Class<?> type);

		ResourceGeneratorParameter build();
	}
}
