/*
 * Classifies values as simple scalars and prints numbers in plain decimal form, never in
 * scientific notation.
 */
package oracle.dbtools.common.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Tests and text of primitive values: numbers, booleans, characters and strings.
 */
public final class PrimitiveTypes {
	private PrimitiveTypes() {
	}

	public static boolean isNumeric(Object value) {
		return value instanceof Number;
	}

	/**
	 * @return whether the value is a number, boolean, character or string (or their class is)
	 */
	public static boolean isPrimitive(Object value) {
		// A Class argument is tested as a type, so isPrimitive(int.class) and
		// isPrimitive(String.class) are both true.
		Class<?> type = value instanceof Class ? (Class<?>) value : value == null ? null : value.getClass();
		// Any Number subclass and any CharSequence count, including BigDecimal and StringBuilder.
		return type != null && (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
				|| type == Character.class || CharSequence.class.isAssignableFrom(type));
	}

	/**
	 * @return the value as text: numbers without exponent, <code>null</code> for null
	 */
	public static String string(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			// NaN and infinities have no decimal form, so they print as NaN or Infinity.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return String.valueOf(value);
			}
			// Going through toString keeps the shortest decimal that round-trips: 1.0E10 prints as
			// 10000000000, 2.0 as 2 and 0.1f as 0.1.
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		}
		if (value instanceof BigInteger) {
			return value.toString();
		}
		return String.valueOf(value);
	}
}
