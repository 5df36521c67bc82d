/*
 * Static helpers that send every message to the java.util.logging logger named after the given
 * class. Each level shortcut calls log. The forms without a message use the throwable's localized
 * message as the text.
 */
package oracle.dbtools.util;

import java.util.logging.Level;

/**
 * Static logging shortcuts over java.util.logging, one logger per reference class.
 */
public final class Logger {

	private Logger() {
	}

	public static void log(Class<?> c, Level level, String msg, Throwable t) {
		java.util.logging.Logger.getLogger(c.getName()).log(level, msg, t);
	}

	public static void severe(Class<?> c, String msg, Throwable t) {
		log(c, Level.SEVERE, msg, t);
	}

	public static void severe(Class<?> c, Throwable t) {
		log(c, Level.SEVERE, t.getLocalizedMessage(), t);
	}

	public static void warn(Class<?> c, String msg) {
		log(c, Level.WARNING, msg, null);
	}

	public static void warn(Class<?> c, String msg, Throwable t) {
		log(c, Level.WARNING, msg, t);
	}

	public static void warn(Class<?> c, Throwable t) {
		log(c, Level.WARNING, t.getLocalizedMessage(), t);
	}

	public static void info(Class<?> c, String msg) {
		log(c, Level.INFO, msg, null);
	}

	/** An exception that is expected and dealt with: kept at the finest level only. */
	public static void ignore(Class<?> c, Throwable t) {
		// FINEST is below the default INFO configuration, so these entries appear only when
		// logging is set to that level.
		log(c, Level.FINEST, t.getLocalizedMessage(), t);
	}
}
