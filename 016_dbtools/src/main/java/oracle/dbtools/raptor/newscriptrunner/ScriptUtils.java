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

	/** Joins lines ending in a continuation dash (" -") with the next line. */
	public static String checkforContinuationChars(String sql) {
		return sql.replaceAll("(?m)\\s-[ \\t]*\\r?\\n", " ");
	}
}
