/*
 * Adapts the Log interface to a LogSink. It asks the sink whether a level is enabled and stamps
 * each accepted record with the clock's current milliseconds.
 */
package oracle.dbtools.common.logging;

import java.time.Clock;
import java.util.logging.Level;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * A log whose records, stamped with the clock's time, go to a sink.
 */
public class LogPipe implements Log {
	private final Clock clock;
	private final LogSink sink;

	public LogPipe(Clock clock, LogSink sink) {
		this.clock = clock;
		this.sink = sink;
	}

	@Override
	public void log(Level level, String message, Throwable error) {
		// Checking first means the clock is read only for records the sink will take.
		if (sink.isLoggable(level)) {
			sink.accept(level, message, error, clock.millis());
		}
	}

	@Override
	public boolean isLoggable(Level level) {
		return sink.isLoggable(level);
	}
}
