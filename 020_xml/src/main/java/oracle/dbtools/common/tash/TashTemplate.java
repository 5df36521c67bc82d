/*
 * Holds template text and fills {{name}} placeholders in one left-to-right scan; the text never
 * changes, so one template can be rendered many times.
 */
package oracle.dbtools.common.tash;

import java.util.Map;

/**
 * A text template with <code>{{name}}</code> placeholders.
 */
public final class TashTemplate {
	private final String text;

	TashTemplate(String text) {
		this.text = text;
	}

	/**
	 * @return the text with each placeholder of a given name replaced by its value; other
	 *         placeholders are left as they are
	 */
	public String render(Map<String, String> values) {
		StringBuilder out = new StringBuilder();
		int at = 0;
		while (true) {
			// Finds the next opening braces from at, then the first closing braces after them;
			// with no complete pair left, the rest is copied and the result returned.
			int open = text.indexOf("{{", at);
			int close = open < 0 ? -1 : text.indexOf("}}", open + 2);
			if (close < 0) {
				out.append(text, at, text.length());
				return out.toString();
			}
			// Names are trimmed, so with a=1 the text x{{ a }}y{{b}} renders as x1y{{b}}.
			String name = text.substring(open + 2, close).trim();
			out.append(text, at, open);
			// containsKey decides, not get, so a key mapped to null renders as the text null.
			if (values != null && values.containsKey(name)) {
				out.append(values.get(name));
			} else {
				out.append(text, open, close + 2);
			}
			// Scanning resumes after the placeholder, so braces inside a value are never expanded.
			at = close + 2;
		}
	}

	/**
	 * @return the template's text, placeholders unfilled
	 */
	@Override
	public String toString() {
		return text;
	}
}
