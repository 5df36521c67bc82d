/*
 * Static helpers for Translatable; notTranslatable wraps fixed text that ignores the locale.
 */
package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Translatable helpers.
 */
public final class Translatables {
	private Translatables() {
	}

	/**
	 * @return the text, the same in every language
	 */
	public static Translatable notTranslatable(String text) {
		return new Translatable() {
			@Override
			public String toString(java.util.Locale locale) {
				// The locale, even null, is ignored.
				return text;
			}

			@Override
			public String toString() {
				return text;
			}
		};
	}
}
