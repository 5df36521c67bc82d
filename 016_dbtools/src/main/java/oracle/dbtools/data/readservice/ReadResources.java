/*
 * Looks up read-service messages in one bundle, loaded at class initialisation for the default
 * locale; format fills MessageFormat placeholders in the looked-up text.
 */
package oracle.dbtools.data.readservice;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the read services (bundle oracle.dbtools.data.readservice.ReadResources).
 */
public final class ReadResources {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ReadResources.class.getName());

	private ReadResources() {
	}

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key framed by exclamation marks, e.g. "!NOT_OPEN!", instead
			// of an exception.
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
