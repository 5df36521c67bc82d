/*
 * Wraps another report, summing each step's durations for one request while forwarding every
 * timing unchanged. report and totals share one lock, so timings may arrive from several threads.
 */
package oracle.dbtools.http.entrypoint;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.timing.ExecutionTimerReport;

/**
 * Adds up how long each step of one request took, and passes each timing on.
 */
public class RequestExecutionTimerReport implements ExecutionTimerReport {
	private final ExecutionTimerReport delegate;
	private final Map<String, Long> totals = new LinkedHashMap<>();

	public RequestExecutionTimerReport(ExecutionTimerReport delegate) {
		this.delegate = delegate;
	}

	@Override
	public synchronized void report(String step, long durationNanos) {
		// Repeated steps add up, so 3000 and then 2000 nanoseconds for the same step give 5000.
		totals.merge(step, durationNanos, Long::sum);
		delegate.report(step, durationNanos);
	}

	/**
	 * @return the total nanoseconds of each step
	 */
	public synchronized Map<String, Long> totals() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(totals));
	}
}
