/*
 * Resolves message keys against the HttpMessages resource bundle, either as a deferred
 * translatable message or as text formatted at once.
 */
package oracle.dbtools.http;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The text of the HTTP layer, from the HttpMessages bundle.
 */
public final class HttpMessages {
	private HttpMessages() {
	}

	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(HttpMessages.class, messageId, "", arguments);
	}

	/**
	 * A key missing from the bundle gives the key wrapped in exclamation marks.
	 */
	public static String format(String key, Object... arguments) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(HttpMessages.class.getName(), Locale.getDefault(),
					HttpMessages.class.getClassLoader());
			// The bundle is looked up for the default locale with this class's loader, and
			// MessageFormat fills {0}, {1} and so on, so the pattern "Bad {0}" with argument q
			// gives "Bad q".
			return MessageFormat.format(bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
