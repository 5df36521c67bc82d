/*
 * Names the direction of a bind parameter; value parses text without regard to case or
 * underscores.
 */
package oracle.dbtools.common.stmt;

import java.util.Locale;

/**
 * Whether a bind parameter passes a value in, out, or both.
 */
public enum ParameterAccess {
	IN, OUT, INOUT;

	/**
	 * @return the access of the text, e.g. <code>in</code> or <code>IN_OUT</code>; IN for null
	 * @throws IllegalArgumentException for any other text
	 */
	public static ParameterAccess value(String text) {
		if (text == null || text.isEmpty()) {
			return IN;
		}
		// Removing underscores lets in_out match INOUT, and upper-casing turns out into OUT. Other
		// text fails in valueOf.
		return valueOf(text.replace("_", "").toUpperCase(Locale.ROOT));
	}
}
