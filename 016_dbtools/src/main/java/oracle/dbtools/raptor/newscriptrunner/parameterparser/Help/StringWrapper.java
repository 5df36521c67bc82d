/*
 * Breaks help text into lines no wider than a given width and indents the continuation lines.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

/**
 * Wraps help text to the line size.
 */
public final class StringWrapper {

	private StringWrapper() {
	}

	public static String wrapString(String text, int width, String spacer) {
		return wrapString(text, width, spacer, true);
	}

	/**
	 * Wraps each line of text at blanks so that lines fit width; continuation lines start with
	 * spacer. With endWithNewline the result ends with a line break.
	 */
	public static String wrapString(String text, int width, String spacer, boolean endWithNewline) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		// The -1 limit keeps trailing empty lines, so text ending in a line break gives an empty
		// last line. Example: "aaa bbb ccc" at width 7 with a two-blank spacer cuts at the blank
		// at index 7 to give "aaa bbb", then "  ccc" fits in the remaining room of 5.
		for (String line : text.split("\\n", -1)) {
			String rest = line;
			boolean first = true;
			while (true) {
				String prefix = first ? "" : spacer;
				// Room is at least one character, so a spacer as wide as the line still makes
				// progress.
				int room = Math.max(1, width - prefix.length());
				if (rest.length() <= room) {
					out.append(prefix).append(rest).append('\n');
					break;
				}
				int cut = rest.lastIndexOf(' ', room);
				// With no blank at or before the limit, or only one at index 0, the word is cut
				// hard at room characters.
				if (cut <= 0) {
					cut = room;
				}
				out.append(prefix).append(rest, 0, cut).append('\n');
				rest = rest.substring(cut).trim();
				first = false;
			}
		}
		if (!endWithNewline && out.length() > 0) {
			out.setLength(out.length() - 1);
		}
		return out.toString();
	}
}
