package oracle.dbtools.raptor.newscriptrunner;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the script runner about connections (bundle
 * oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb).
 */
public final class ScriptRunnerDbArb {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ScriptRunnerDbArb.class.getName());

	private ScriptRunnerDbArb() {
	}

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
