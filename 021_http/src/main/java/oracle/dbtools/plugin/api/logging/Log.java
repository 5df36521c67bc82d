/*
 * A small logging facade over java.util.logging levels. Implementations supply only log and
 * isLoggable. Default methods map each level to log, and the static factory adapts a named JDK
 * logger. Callers can check isLoggable first to skip building messages that would be dropped.
 */
package oracle.dbtools.plugin.api.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs messages and exceptions at the <code>java.util.logging</code> levels.
 */
public interface Log {
	void log(Level level, String message, Throwable error);

	boolean isLoggable(Level level);

	default void severe(String message) { log(Level.SEVERE, message, null); }
	/**
	 * The Throwable forms use the error's own message, which may be null, and dereference the
	 * error, so the error argument must not be null.
	 */
	default void severe(Throwable error) { log(Level.SEVERE, error.getMessage(), error); }
	default void warning(String message) { log(Level.WARNING, message, null); }
	default void warning(Throwable error) { log(Level.WARNING, error.getMessage(), error); }
	default void info(String message) { log(Level.INFO, message, null); }
	default void info(Throwable error) { log(Level.INFO, error.getMessage(), error); }
	default void fine(String message) { log(Level.FINE, message, null); }
	default void fine(Throwable error) { log(Level.FINE, error.getMessage(), error); }
	default void finer(String message) { log(Level.FINER, message, null); }
	default void finer(Throwable error) { log(Level.FINER, error.getMessage(), error); }
	default void finest(String message) { log(Level.FINEST, message, null); }
	default void finest(Throwable error) { log(Level.FINEST, error.getMessage(), error); }

	/**
	 * A log writing to the <code>java.util.logging</code> logger of the given name.
	 */
	static Log logger(String name) {
		// The JDK logger is looked up once here, and the returned Log delegates every call to it.
		Logger logger = Logger.getLogger(name);
		return new Log() {
			@Override
			public void log(Level level, String message, Throwable error) {
				logger.log(level, message, error);
			}

			@Override
			public boolean isLoggable(Level level) {
				return logger.isLoggable(level);
			}
		};
	}
}
