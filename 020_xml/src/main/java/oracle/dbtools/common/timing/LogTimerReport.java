/*
 * Report that writes each step's duration in whole milliseconds to a LogSink, stamped with the
 * clock's current time.
 */
package oracle.dbtools.common.timing;

import java.time.Clock;
import java.util.logging.Level;

import oracle.dbtools.common.logging.LogSink;

/**
 * Logs how long each step took, at level FINE.
 */
public class LogTimerReport implements ExecutionTimerReport {
	private final Clock clock;
	private final LogSink sink;

	public LogTimerReport(Clock clock, LogSink sink) {
		this.clock = clock;
		this.sink = sink;
	}

	@Override
	public void report(String step, long durationNanos) {
		// Checking the level first skips building the message when FINE is off.
		if (sink.isLoggable(Level.FINE)) {
			// Integer division truncates, so 1_999_999 ns is logged as 1 ms.
			sink.accept(Level.FINE, step + " took " + (durationNanos / 1_000_000) + " ms", null, clock.millis());
		}
	}
}
