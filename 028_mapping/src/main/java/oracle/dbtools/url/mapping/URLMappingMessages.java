/*
 * Looks up a message by key in this class's resource bundle for the default locale and fills in
 * the arguments with MessageFormat. A missing bundle or key yields the key wrapped in exclamation
 * marks, so key X gives !X!.
 */
package oracle.dbtools.url.mapping;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The text of the URL mapping, from the URLMappingMessages bundle.
 */
public final class URLMappingMessages {
	private URLMappingMessages() {
	}

	/**
	 * A key missing from the bundle gives the key wrapped in exclamation marks.
	 */
	public static String format(String key, Object... arguments) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(URLMappingMessages.class.getName(), Locale.getDefault(),
					URLMappingMessages.class.getClassLoader());
			return MessageFormat.format(bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
