/*
 * Text that can be rendered in the language of a given locale.
 */
package oracle.dbtools.plugin.api.i18n;

import java.util.Locale;

/**
 * Text that is rendered in the language of a locale.
 */
public interface Translatable {
	String toString(Locale locale);
}
