/*
 * Holds a bundle key, a fallback text and format arguments, and renders them only when asked.
 * toString(locales) tries each locale in the caller's order and formats the first bundle text it
 * finds, while plain toString always gives the unformatted default text.
 */
package oracle.dbtools.data.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message that can be rendered in the first of several locales its bundle has a text for.
 */
public class TranslatableMessage {
	private final Class<?> bundleClass;
	private final String id;
	private final String defaultText;
	private final Object[] args;

	public TranslatableMessage(Class<?> bundleClass, String id, String defaultText, Object... args) {
		this.bundleClass = bundleClass;
		this.id = id;
		this.defaultText = defaultText;
		this.args = args;
	}

	/** The text in the first locale whose bundle (not a fallback) holds the id, else the default text. */
	public String toString(Iterable<Locale> locales) {
		for (Locale l : locales) {
			try {
				// The no-fallback control keeps getBundle from trying the JVM default locale when
				// this locale has no bundle of its own.
				ResourceBundle b = ResourceBundle.getBundle(bundleClass.getName(), l,
						ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
				String text = b.getString(id);
				// Without arguments the text is returned as stored, so apostrophes and braces in
				// it are not read as MessageFormat syntax.
				return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
			} catch (MissingResourceException e) {
				// next locale
			}
		}
		return defaultText;
	}

	@Override
	public String toString() {
		return defaultText;
	}
}
