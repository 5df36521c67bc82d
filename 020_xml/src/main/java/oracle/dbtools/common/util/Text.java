/*
 * Small text helpers for comma-separated lists and the charset used when none is given.
 */
package oracle.dbtools.common.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Text helpers.
 */
public final class Text {
	private Text() {
	}

	/**
	 * Splits a comma separated list; the items are trimmed and empty items left out.
	 */
	public static String[] commaDelimited(String text) {
		if (text == null) {
			return new String[0];
		}
		// Items are trimmed before the empty ones are filtered out, so " a, ,b ," gives [a, b].
		return Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	/**
	 * The charset of HTTP and JSON text unless a request says otherwise.
	 */
	public static Charset defaultCharset() {
		return StandardCharsets.UTF_8;
	}
}
