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

	/**
	 * Reads "CONNECT [user[/password]][@db] [AS SYSDBA|SYSOPER|...] [EDITION=e]". Nothing after
	 * CONNECT asks for the user; an unknown word or role is invalid syntax (getCallUsage).
	 */
	public static ConnectionDetails getConnectionDetails(String command) {
		String spec = eatOneWord(command);
		String role = "";
		boolean roleBad = false;
		String edition = null;
		boolean usage = false;
		String[] words = spec.isEmpty() ? new String[0] : spec.split("\\s+");
		String target = words.length > 0 ? words[0] : "";
		for (int i = 1; i < words.length; i++) {
			String w = words[i];
			if (w.equalsIgnoreCase("as") && i + 1 < words.length) {
				role = "as " + words[++i];
				roleBad = !words[i].toUpperCase().matches("SYSDBA|SYSOPER|SYSASM|SYSBACKUP|SYSDG|SYSKM|SYSRAC");
			} else if (w.toUpperCase().startsWith("EDITION=")) {
				edition = w.substring("EDITION=".length());
			} else {
				usage = true;
			}
		}
		int at = target.indexOf('@');
		String userPart = at < 0 ? target : target.substring(0, at);
		String db = at < 0 ? null : target.substring(at + 1);
		int slash = userPart.indexOf('/');
		String user = slash < 0 ? userPart : userPart.substring(0, slash);
		oracle.dbtools.core.secrets.TextSecret password = oracle.dbtools.core.secrets.Secrets.instance()
				.of(slash < 0 ? null : userPart.substring(slash + 1).toCharArray(), false);
		ConnectionDetails cd = new ConnectionDetails(spec, target.isEmpty(), user.isEmpty() ? null : user, password, db,
				role, roleBad, at, slash, null, edition);
		cd.setCallUsage(usage || roleBad);
		return cd;
	}

	/** Records whether the connection goes over HTTP (REST), which some commands cannot use. */
	public static void setHttpCon(Connection conn, ScriptRunnerContext ctx, boolean http) {
		ctx.putProperty("script.runner.http.connection", http);
	}

	/** Two hexadecimal digits per byte. */
	public static char[] bytesToHex(byte[] bytes) {
		char[] hex = "0123456789abcdef".toCharArray();
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = hex[(bytes[i] >> 4) & 0xf];
			out[2 * i + 1] = hex[bytes[i] & 0xf];
		}
		return out;
	}

	/** A value, or the NULL display of the output type for a null. */
	public static Object isNullToNull(Object value, String type) {
		if (value != null) {
			return value;
		}
		ScriptRunnerContext ctx = ScriptRunnerContext.getCurrentContext();
		Object n = ctx == null ? null : ctx.getProperty("script.runner.setnull");
		return n == null ? "" : n;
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
