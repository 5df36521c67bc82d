package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

/**
 * Helpers of the script runner commands.
 */
public final class ScriptUtils {

	private ScriptUtils() {
	}

	/** Writes a report line to the script output. */
	public static void report(ScriptRunnerContext ctx, String s) {
		ctx.write(s + "\n");
	}

	/**
	 * Applies WHENEVER SQLERROR after a failed command: with "script.runner.whenever.sqlerror" set
	 * to EXIT the run is marked as exited.
	 */
	public static void doWhenever(ScriptRunnerContext ctx, ISQLCommand cmd, Connection conn, boolean sqlError) {
		Object action = ctx.getProperty("script.runner.whenever.sqlerror");
		if (sqlError && action != null && action.toString().toUpperCase().startsWith("EXIT")) {
			ctx.setExited(true);
		}
	}

	/** The text after its first word, e.g. "parameter db" for "show parameter db". */
	public static String eatOneWord(String text) {
		String t = text.trim();
		int i = 0;
		while (i < t.length() && !Character.isWhitespace(t.charAt(i))) {
			i++;
		}
		return t.substring(i).trim();
	}

	/** Joins lines ending in a continuation dash (" -") with the next line. */
	public static String checkforContinuationChars(String sql) {
		return sql.replaceAll("(?m)\\s-[ \\t]*\\r?\\n", " ");
	}

	/**
	 * Wraps text at blanks so that no line is longer than width; a word longer than width is cut.
	 * Continuation lines start with indent blanks.
	 */
	public static StringBuffer wordwrapNotXml(int indent, int width, StringBuffer text) {
		StringBuffer out = new StringBuffer();
		String pad = " ".repeat(Math.max(0, indent));
		for (String line : text.toString().split("\n", -1)) {
			if (out.length() > 0) {
				out.append('\n');
			}
			String rest = line;
			boolean first = true;
			while (width > 0 && (first ? rest.length() : pad.length() + rest.length()) > width) {
				int room = first ? width : Math.max(1, width - pad.length());
				int cut = rest.lastIndexOf(' ', room);
				if (cut <= 0) {
					cut = room;
				}
				out.append(first ? "" : pad).append(rest, 0, cut).append('\n');
				rest = rest.substring(cut).replaceFirst("^ ", "");
				first = false;
			}
			out.append(first ? "" : pad).append(rest);
		}
		return out;
	}
}
