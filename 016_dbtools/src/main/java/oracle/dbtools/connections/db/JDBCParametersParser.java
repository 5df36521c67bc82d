/*
 * Splits a parameter string into trimmed name and value pairs and writes them into a Properties
 * object.
 */
package oracle.dbtools.connections.db;

import java.util.Properties;

/**
 * Reads extra JDBC parameters written as "name=value" pairs separated by ';' or '&'.
 */
public final class JDBCParametersParser {

	private JDBCParametersParser() {
	}

	/** Adds the parameters of text (may be null) to props; a pair without '=' gets an empty value. */
	public static void parseParameterString(String text, Properties props) {
		if (text == null) {
			return;
		}
		// Example: "a=1; b = 2&c" gives a=1, b=2 and c="", and "k=x=y" gives k="x=y" because only
		// the first '=' splits. A later duplicate name overwrites an earlier one.
		for (String pair : text.split("[;&]")) {
			String p = pair.trim();
			if (p.isEmpty()) {
				continue;
			}
			int eq = p.indexOf('=');
			if (eq < 0) {
				props.setProperty(p, "");
			} else {
				props.setProperty(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
			}
		}
	}
}
