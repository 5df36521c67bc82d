/*
 * Loads its bundle once, during class initialization, using the class name as base name; a missing
 * bundle fails class loading, while a missing key yields marked text.
 */
package oracle.dbtools.common.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the utility classes (bundle oracle.dbtools.common.utils.UtilResources).
 */
public final class UtilResources {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(UtilResources.class.getName());

	private UtilResources() {
	}

	/** The message for key, or !key! when the bundle lacks it. */
	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// E.g. key x gives !x!, so gaps show up in output instead of throwing.
			return '!' + key + '!';
		}
	}

}
