/*
 * Turns values into display text. A BigDecimal drops its trailing zeros and prints without an
 * exponent. A Double or Float goes the same way through its decimal string, NaN and infinities
 * print as they are, any other value uses toString, and null stays null.
 */
package oracle.dbtools.raptor.utils;

import java.math.BigDecimal;
import java.sql.Connection;

/**
 * Turns column values into text for display: numbers without exponent or trailing zeros, other
 * values as they print.
 */
public final class NLSUtils {

	private NLSUtils() {
	}

	public static String format(Connection conn, Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			BigDecimal d = ((BigDecimal) value).stripTrailingZeros();
			// Stripping can leave a negative scale: 1200.00 becomes 1.2E+3 with scale -2, and
			// setScale(0) turns it back into 1200.
			return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
		}
		if (value instanceof Double || value instanceof Float) {
			double v = ((Number) value).doubleValue();
			if (Double.isNaN(v) || Double.isInfinite(v)) {
				return value.toString();
			}
			return format(conn, new BigDecimal(value.toString()));
		}
		return value.toString();
	}
}
