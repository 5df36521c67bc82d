/*
 * Decodes an HTTP quoted-string into its content. Text wrapped in double quotes loses the quotes,
 * and each backslash escape becomes the character it escapes. Any other text is only trimmed.
 */
package oracle.dbtools.common.headers;

/**
 * An HTTP quoted-string (RFC 7230 3.2.6): <code>"a \"b\""</code> has the content <code>a "b"</code>.
 * Text without quotes is its own content.
 */
public final class QuotedStringValue {
	private final CharSequence content;

	private QuotedStringValue(CharSequence content) {
		this.content = content;
	}

	public static QuotedStringValue decode(CharSequence text) {
		String s = text.toString().trim();
		// Text shorter than two characters, or missing a quote at either end, is not quoted and is
		// kept as is. For example, a" stays a".
		if (s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"') {
			return new QuotedStringValue(s);
		}
		StringBuilder content = new StringBuilder();
		for (int i = 1; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			// The i + 1 bound keeps an escape from taking the closing quote. For "a\" the
			// backslash stays in the content, giving a\.
			if (c == '\\' && i + 1 < s.length() - 1) {
				c = s.charAt(++i);
			}
			content.append(c);
		}
		return new QuotedStringValue(content);
	}

	public CharSequence content() {
		return content;
	}
}
