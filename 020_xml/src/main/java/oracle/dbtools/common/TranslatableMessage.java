/*
 * Holds a bundle class, a message key and arguments, and formats them only when toString is called
 * with a locale, so one message can be shown in several languages. The bundle is found by the
 * class's name through the class's own loader. A missing bundle or key gives the key between
 * exclamation marks instead of an exception. Equality covers the class, key and arguments.
 */
package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A message of a resource bundle named after a messages class, with its arguments, rendered when
 * a locale is known.
 */
public class TranslatableMessage implements Translatable {
	private final Class<?> messages;
	private final String messageId;
	private final String comment;
	private final Object[] arguments;

	/**
	 * @param messages the class whose name is the bundle's name
	 * @param messageId the key of the message pattern in the bundle
	 * @param comment a note for translators
	 * @param arguments the values of the pattern's placeholders
	 */
	public TranslatableMessage(Class<?> messages, String messageId, String comment, Object... arguments) {
		this.messages = messages;
		this.messageId = messageId;
		this.comment = comment;
		// Null arguments become an empty array, so format never gets null.
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	/**
	 * A key missing from the bundle gives the key wrapped in exclamation marks.
	 */
	@Override
	public String toString(Locale locale) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(messages.getName(),
					locale == null ? Locale.getDefault() : locale, messages.getClassLoader());
			// Formats with the locale of the bundle actually found, which may be a fallback rather
			// than the locale asked for.
			MessageFormat format = new MessageFormat(bundle.getString(messageId), bundle.getLocale());
			return format.format(arguments);
		} catch (MissingResourceException e) {
			return '!' + messageId + '!';
		}
	}

	@Override
	public String toString() {
		return toString(Locale.getDefault());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TranslatableMessage)) {
			return false;
		}
		TranslatableMessage other = (TranslatableMessage) obj;
		return messages.equals(other.messages) && messageId.equals(other.messageId)
				&& Arrays.equals(arguments, other.arguments);
	}

	@Override
	public int hashCode() {
		// Leaves out the arguments, which equal messages share anyway, so equals and hashCode
		// agree.
		return messages.hashCode() * 31 + messageId.hashCode();
	}
}
