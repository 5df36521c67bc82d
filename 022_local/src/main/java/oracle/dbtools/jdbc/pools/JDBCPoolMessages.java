/*
 * A static formatter for the connection-pool messages. The bundle is named after this class's
 * fully qualified name and loaded for the default locale with this class's loader. The class
 * cannot be instantiated.
 */
package oracle.dbtools.jdbc.pools;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The text of the connection pools, from the JDBCPoolMessages bundle.
 */
public final class JDBCPoolMessages {
	private JDBCPoolMessages() {
	}

	/**
	 * A key missing from the bundle gives the key wrapped in exclamation marks.
	 */
	public static String format(String key, Object... arguments) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(JDBCPoolMessages.class.getName(), Locale.getDefault(),
					JDBCPoolMessages.class.getClassLoader());
			// Formatting follows MessageFormat rules, so {0} style placeholders are filled from
			// the arguments and single quotes in the pattern act as escapes.
			return MessageFormat.format(bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			// This catches both a missing bundle and a missing key, so key pool.x gives "!pool.x!"
			// instead of an exception.
			return '!' + key + '!';
		}
	}
}
