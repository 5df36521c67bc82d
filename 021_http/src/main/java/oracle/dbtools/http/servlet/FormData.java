/*
 * Splits form-encoded text into a multimap of names to values, decoding both sides when asked.
 */
package oracle.dbtools.http.servlet;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Parses <code>application/x-www-form-urlencoded</code> text, such as a query string.
 */
public class FormData {

	/**
	 * @param decode whether to decode names and values (UTF-8, <code>+</code> as space)
	 * @param text e.g. <code>a=1&amp;b=2&amp;a=3</code>; a name without <code>=</code> gets an empty value
	 */
	public MultiMap<String, String> parse(boolean decode, String text) {
		ImmutableMultiMap.Builder<String, String> fields = Immutables.multiMaps().builder();
		if (text != null && !text.isEmpty()) {
			// E.g. "a=1&b=&c&&a=3" yields a=[1, 3], b="" and c="", and the empty pair is skipped;
			// only the first '=' splits, so "x=1=2" gives x="1=2".
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.add(decode ? decode(name) : name, decode ? decode(value) : value);
			}
		}
		return fields.build();
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
