/*
 * Keeps each accepted record as text in arrival order and forwards it to the log, whose level
 * check also decides what is loggable here.
 */
package oracle.dbtools.http.entrypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The log records of one request: kept in order, and passed on to the application's log.
 */
public class RequestLogSink implements LogSink {
	private final Log log;
	private final List<String> records = Collections.synchronizedList(new ArrayList<>());

	public RequestLogSink(Log log) {
		this.log = log;
	}

	@Override
	public boolean isLoggable(Level level) {
		return log.isLoggable(level);
	}

	@Override
	public void accept(Level level, String message, Throwable error, long timeMillis) {
		// The stored text holds only the time, level and message; the error goes only to the log.
		records.add(timeMillis + " " + level + " " + message);
		log.log(level, message, error);
	}

	/**
	 * @return the request's records so far, each time, level and message
	 */
	public List<String> records() {
		// Copying iterates the list, and a synchronized list needs iteration guarded by its own
		// lock.
		synchronized (records) {
			return new ArrayList<>(records);
		}
	}
}
