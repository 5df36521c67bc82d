package oracle.dbtools.raptor.backgroundTask;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translatable user-visible messages of the background tasks.
 */
final class Messages {
	private static final String BUNDLE_NAME = Messages.class.getName();
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/** The message for key, or "!key!" when the bundle lacks it. */
	static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
