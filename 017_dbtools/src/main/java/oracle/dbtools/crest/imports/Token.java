package oracle.dbtools.crest.imports;

import java.util.Locale;

/**
 * Identifier and token helpers for text read from the dictionary.
 */
public class Token {

	/**
	 * Dictionary form of an identifier: a quoted name loses its quotes and keeps its case, an
	 * unquoted one is upper-cased, e.g. "Emp" gives Emp and emp gives EMP.
	 */
	public static String getName(String name) {
		if (name == null) {
			return null;
		}
		String n = name.trim();
		if (n.length() >= 2 && n.startsWith("\"") && n.endsWith("\"")) {
			return n.substring(1, n.length() - 1);
		}
		return n.toUpperCase(Locale.ROOT);
	}
}
