/*
 * Resolves SET DDL messages and help text from the resource bundle named after this class.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages and help of SET DDL (bundle oracle.dbtools.raptor.newscriptrunner.commands.SetDdlCommand).
 */
public final class SetDdlCommand {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(SetDdlCommand.class.getName());

	private SetDdlCommand() {
	}

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!", which format then passes through unchanged because it
			// has no placeholders.
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... args) {
		// MessageFormat fills {0}, {1} and so on from args, so "Set {0}" with "ON" gives "Set ON";
		// single quotes in a pattern act as quoting.
		return MessageFormat.format(getString(key), args);
	}
}
