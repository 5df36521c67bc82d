/*
 * Logs timing marks through one static clock shared by all callers, guarded by the class lock.
 */
package oracle.dbtools.crest.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Timing marks of long operations, logged at FINE with the milliseconds since the previous mark.
 */
public class TimeLog {

	private static final Logger LOG = Logger.getLogger(TimeLog.class.getName());
	private static long last = System.currentTimeMillis();

	public static synchronized void log(String message) {
		long now = System.currentTimeMillis();
		if (LOG.isLoggable(Level.FINE)) {
			LOG.fine(message + " (+" + (now - last) + " ms)");
		}
		// last advances even when FINE is off, so the next logged gap is always measured from this
		// call.
		last = now;
	}
}
