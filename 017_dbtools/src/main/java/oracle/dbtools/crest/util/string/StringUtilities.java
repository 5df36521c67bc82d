/*
 * Static string helpers with no shared state: an entity encoder and decoder for attribute values,
 * plus checks, quote stripping and searches that tolerate null input. On null they return the
 * input unchanged or -1 instead of throwing.
 */
package oracle.dbtools.crest.util.string;

/**
 * String helpers for the design model: JSON attribute encoding, quote removal and searching.
 */
public class StringUtilities {

	/**
	 * Encodes characters that the design JSON keeps as XML-style entities: apostrophe, quote,
	 * ampersand, less-than and greater-than.
	 */
	public static String encodeAttributeValueJSON(String value) {
		// Null and empty input are returned as they are, without allocating a builder.
		if (value == null || value.isEmpty()) {
			return value;
		}
		// Encoding only ever lengthens the text, so the extra 16 only lowers the chance of the
		// builder growing.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			// A single pass over the input means an ampersand produced by an earlier entity is
			// never encoded again: "<&" gives "&lt;&amp;".
			case '&':
				sb.append("&amp;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses encodeAttributeValueJSON; &amp; is decoded last so "&amp;apos;" gives "&apos;".
	 */
	public static String decodeAttributeValueJSON(String value) {
		// Text without an ampersand can hold no entity, so it is returned untouched.
		if (value == null || value.indexOf('&') < 0) {
			return value;
		}
		return value.replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
	}

	public static boolean isNotEmpty(String value) {
		// Text made only of whitespace counts as empty.
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * Removes one pair of enclosing double quotes, e.g. "\"Emp\"" gives Emp.
	 */
	public static String removeQuotes(String value) {
		// The length check keeps a lone quote character from matching both ends, so "\"" is
		// returned as it is.
		if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Null-safe lastIndexOf; -1 when either argument is null.
	 */
	public static int lastIndexOf(String value, String search) {
		if (value == null || search == null) {
			return -1;
		}
		return value.lastIndexOf(search);
	}

	/** Index of the first occurrence ignoring case; -1 when absent or either argument is null. */
	public static int indexOf(String value, String search) {
		if (value == null || search == null) {
			return -1;
		}
		// Locale.ROOT keeps the upper-casing the same whatever the default locale is.
		return value.toUpperCase(java.util.Locale.ROOT).indexOf(search.toUpperCase(java.util.Locale.ROOT));
	}
}
