/*
 * Looks up the standalone server's text in a resource bundle named after this class, either as a
 * translatable message to be resolved later or as formatted text at once.
 */
package oracle.dbtools.standalone;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The text of the standalone server, from the StandaloneMessages bundle.
 */
public final class StandaloneMessages {
	private static final String BUNDLE_NAME = StandaloneMessages.class.getName();

	private StandaloneMessages() {
	}

	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(StandaloneMessages.class, messageId, "", arguments);
	}

	/**
	 * A key missing from the bundle gives the key wrapped in exclamation marks.
	 */
	public static String format(String key, Object... arguments) {
		try {
			// Loaded on every call, for the default locale, through this class's loader.
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
					StandaloneMessages.class.getClassLoader());
			return MessageFormat.format(bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			// E.g. a missing key "port" gives "!port!".
			return '!' + key + '!';
		}
	}
}
