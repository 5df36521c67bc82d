/*
 * Fills single-brace placeholders with URL-encoded values in one left-to-right scan, taking the
 * values from a flat name/value array.
 */
package oracle.dbtools.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A text with <code>{name}</code> placeholders, e.g. <code>/logout?end_url={end_url}</code>.
 */
public final class Template {
	private final String template;

	public Template(String template) {
		this.template = template;
	}

	/**
	 * Fills the placeholders with URL-encoded values; a placeholder without value is left as is.
	 * @param namesAndValues name, value, name, value...
	 */
	public String encode(String[] namesAndValues) {
		Map<String, String> values = new HashMap<>();
		// Pairs are read two at a time; an odd trailing name is ignored, and a later duplicate
		// name wins.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			values.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		StringBuilder out = new StringBuilder();
		int at = 0;
		while (at < template.length()) {
			int open = template.indexOf('{', at);
			// The first closing brace after the opening one ends the name, so {a{b} looks up the
			// name a{b.
			int close = open < 0 ? -1 : template.indexOf('}', open);
			if (close < 0) {
				out.append(template, at, template.length());
				break;
			}
			out.append(template, at, open);
			String name = template.substring(open + 1, close);
			String value = values.get(name);
			if (value == null) {
				out.append(template, open, close + 1);
			} else {
				// URLEncoder uses form encoding, so a space becomes + and a slash %2F; end_url set
				// to a b gives end_url=a+b.
				out.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
			// Values are not scanned again, so braces in a value stay as they are.
			at = close + 1;
		}
		return out.toString();
	}

	@Override
	public String toString() {
		return template;
	}
}
