/*
 * Receives log records with their level and time; isLoggable lets callers skip records the sink
 * does not want.
 */
package oracle.dbtools.common.logging;

import java.util.logging.Level;

/**
 * Where log records go.
 */
public interface LogSink {
	boolean isLoggable(Level level);

	/**
	 * @param timeMillis when the record was made
	 */
	void accept(Level level, String message, Throwable error, long timeMillis);
}
