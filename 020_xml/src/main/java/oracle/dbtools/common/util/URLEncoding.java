/*
 * Collects each run of escaped bytes and decodes the run at once, so a character spread over
 * several %XX escapes comes out whole.
 */
package oracle.dbtools.common.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the percent-encoding of URI parts (UTF-8). Unlike form decoding, <code>+</code> stays a
 * plus sign.
 */
public final class URLEncoding {
	private URLEncoding() {
	}

	/**
	 * A <code>%</code> not followed by two hex digits is kept as it is.
	 */
	public static String decode(String text) {
		// Text without % is returned as the same object.
		if (text == null || text.indexOf('%') < 0) {
			return text;
		}
		StringBuilder out = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// i + 2 < length makes sure both hex digits exist, so 100% or %4 stay as written.
			if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				// Pending bytes are flushed before each plain character to keep the order; an
				// incomplete UTF-8 sequence decodes to the replacement character.
				out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				bytes.reset();
				out.append(c);
			}
		}
		out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		return out.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
