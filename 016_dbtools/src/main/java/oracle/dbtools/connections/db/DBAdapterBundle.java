/*
 * Loads the message bundle once, when the class is first used, then looks messages up by key and
 * formats arguments with MessageFormat.
 */
package oracle.dbtools.connections.db;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the database connections (bundle oracle.dbtools.connections.db.DBAdapterBundle).
 */
public final class DBAdapterBundle {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(DBAdapterBundle.class.getName());

	private DBAdapterBundle() {
	}

	public static ResourceBundle getBundle() {
		return BUNDLE;
	}

	public static String get(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g. "!foo!", rather than an
			// exception.
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... args) {
		return MessageFormat.format(get(key), args);
	}
}
