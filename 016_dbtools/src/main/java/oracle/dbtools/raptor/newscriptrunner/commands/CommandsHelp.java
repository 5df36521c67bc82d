/*
 * Looks up command help text in a resource bundle that is loaded once, when the class initializes.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Help texts of commands by command word (bundle
 * oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp).
 */
public final class CommandsHelp {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(CommandsHelp.class.getName());

	private CommandsHelp() {
	}

	public static String getString(String key) {
		try {
			// The key is upper-cased with the default locale, so "set" finds the entry SET; a
			// missing entry returns "!set!" in the caller's spelling.
			return BUNDLE.getString(key.toUpperCase());
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
