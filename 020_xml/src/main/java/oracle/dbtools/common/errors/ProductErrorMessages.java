/*
 * Turns an error class and number into a ProductErrorMessage whose text is formatted once, at
 * build time, in the default locale.
 */
package oracle.dbtools.common.errors;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.plugin.api.errors.ProductErrorMessage;

/**
 * Makes numbered error messages from the bundle named after an errors class (key: the number).
 */
public final class ProductErrorMessages {
	private ProductErrorMessages() {
	}

	public static Builder from(Class<?> errors, int code) {
		return new Builder(errors, code);
	}

	public static final class Builder {
		private final Class<?> errors;
		private final int code;
		/**
		 * Empty unless cause is called; the array is used as given, not copied.
		 */
		private Object[] cause = new Object[0];

		private Builder(Class<?> errors, int code) {
			this.errors = errors;
			this.code = code;
		}

		/**
		 * @param arguments the values of the message's placeholders
		 */
		public Builder cause(Object[] arguments) {
			this.cause = arguments == null ? new Object[0] : arguments;
			return this;
		}

		public ProductErrorMessage build() {
			String text;
			try {
				ResourceBundle bundle = ResourceBundle.getBundle(errors.getName(), Locale.getDefault(), errors.getClassLoader());
				// The key is the code in decimal, e.g. 42 looks up 42; a missing bundle or key
				// gives !42! instead.
				text = MessageFormat.format(bundle.getString(Integer.toString(code)), cause);
			} catch (MissingResourceException e) {
				text = "!" + code + "!";
			}
			// Copied to an effectively final local so the anonymous class can capture it.
			String message = text;
			return new ProductErrorMessage() {
				@Override
				public int code() {
					return code;
				}

				@Override
				public String message() {
					return message;
				}

				@Override
				public String toString() {
					// E.g. code 42 with text x prints 42: x.
					return code + ": " + message;
				}
			};
		}
	}
}
