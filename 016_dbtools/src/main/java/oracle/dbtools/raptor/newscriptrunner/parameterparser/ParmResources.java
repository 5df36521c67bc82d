/*
 * Looks up parser messages in the bundle named after this class and fills their placeholders with
 * MessageFormat.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the command parameter parser (bundle
 * oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources).
 */
public final class ParmResources {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ParmResources.class.getName());

	private ParmResources() {
	}

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * The text passes through MessageFormat, so {0} style placeholders take args and single quotes
	 * in a message act as quoting; a missing key formats as "!key!".
	 */
	public static String format(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
