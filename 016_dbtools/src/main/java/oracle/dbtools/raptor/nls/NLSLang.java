/*
 * Reads the NLS_LANG environment variable and applies its language and territory parts to a
 * session with ALTER SESSION. The character set part after the dot is ignored.
 */
package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The NLS_LANG environment variable (LANGUAGE_TERRITORY.CHARSET): new sessions take its
 * language and territory.
 */
public final class NLSLang {

	private NLSLang() {
	}

	public static boolean isNLSLANGSet() {
		String v = System.getenv("NLS_LANG");
		return v != null && !v.trim().isEmpty();
	}

	/** Sets NLS_LANGUAGE and NLS_TERRITORY of the session from NLS_LANG. */
	public static void setupNLSSession(ScriptRunnerContext ctx, Connection conn) {
		// Call only when isNLSLANGSet is true, since v is dereferenced unchecked.
		String v = System.getenv("NLS_LANG");
		String lt = v.contains(".") ? v.substring(0, v.indexOf('.')) : v;
		// Limit 2: for "A_B_C" the territory is "B_C", which fails the letters-and-blanks test
		// below and is skipped.
		String[] parts = lt.split("_", 2);
		try (Statement s = conn.createStatement()) {
			if (!parts[0].isEmpty() && parts[0].matches("[A-Za-z ]+")) {
				s.execute("ALTER SESSION SET NLS_LANGUAGE = '" + parts[0] + "'");
			}
			if (parts.length > 1 && parts[1].matches("[A-Za-z ]+")) {
				s.execute("ALTER SESSION SET NLS_TERRITORY = '" + parts[1] + "'");
			}
		} catch (SQLException e) {
			// Both statements share this try, so a failed language change also skips the
			// territory; the message goes to the script output.
			ctx.write(e.getMessage() + "\n");
		}
	}
}
