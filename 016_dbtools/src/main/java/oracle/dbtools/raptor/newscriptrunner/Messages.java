/*
 * Static lookup of localized strings from the bundle named after this class.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translatable user-visible messages of the script runner.
 */
public final class Messages {
	/**
	 * Loaded once, for the default locale, when the class initializes; a missing bundle makes
	 * class initialization fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

	private Messages() {
	}

	/** The message for key, or "!key!" when the bundle lacks it. */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key X comes back as "!X!", so gaps show up in the output
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
