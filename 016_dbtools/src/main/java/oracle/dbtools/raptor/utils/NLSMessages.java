/*
 * Picks message texts by the database session's language. getString asks localeOf for a locale,
 * and then loads the named bundle for that locale. localeOf reads NLS_LANGUAGE over the connection
 * and matches it against the English names of the runtime's locales.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of message bundles whose texts follow the language of the connection's session
 * (NLS_LANGUAGE), falling back to the default locale.
 */
public class NLSMessages {

	protected NLSMessages() {
	}

	/** The text of key in the bundle, in the session's language when the connection tells it. */
	protected static String getString(String bundleName, String key, Connection conn) {
		return ResourceBundle.getBundle(bundleName, localeOf(conn)).getString(key);
	}

	private static Locale localeOf(Connection conn) {
		if (conn != null) {
			try (java.sql.Statement s = conn.createStatement();
					java.sql.ResultSet rs = s.executeQuery(
							"select value from nls_session_parameters where parameter = 'NLS_LANGUAGE'")) {
				if (rs.next()) {
					// Lower-casing with the root locale lets the session value, such as FRENCH,
					// compare with the lower-cased English display names in the loop below.
					String lang = rs.getString(1).toLowerCase(Locale.ROOT);
					for (Locale l : Locale.getAvailableLocales()) {
						if (l.getDisplayLanguage(Locale.ENGLISH).toLowerCase(Locale.ROOT).equals(lang)) {
							// Only the language part is kept, so the bundle chosen never depends
							// on a country; FRENCH gives locale fr.
							return new Locale(l.getLanguage());
						}
					}
				}
			} catch (java.sql.SQLException e) {
				// not an Oracle session: default locale
			}
		}
		// Used when the connection is null, when the query fails or returns no row, or when no
		// locale's English name matches.
		return Locale.getDefault();
	}
}
