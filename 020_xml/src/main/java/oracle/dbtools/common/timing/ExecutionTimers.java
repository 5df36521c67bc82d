/*
 * Measures steps with System.nanoTime: timer starts a Timer, and closing it, as with
 * try-with-resources, sends the step name and elapsed nanoseconds to every report in list order.
 * The report list is fixed once built. modify copies it into a new Builder, so reports added there
 * go only into the ExecutionTimers that builder makes, leaving this one unchanged.
 */
package oracle.dbtools.common.timing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Times steps of work and tells the reports how long each took.
 */
public final class ExecutionTimers {
	private final List<ExecutionTimerReport> reports;

	private ExecutionTimers(List<ExecutionTimerReport> reports) {
		this.reports = Collections.unmodifiableList(reports);
	}

	public static Builder builder() {
		return new Builder(Collections.emptyList());
	}

	public Builder modify() {
		return new Builder(reports);
	}

	/**
	 * Starts timing a step; closing the timer ends it.
	 */
	public Timer timer(String step) {
		return new Timer(step, System.nanoTime());
	}

	public final class Timer implements AutoCloseable {
		private final String step;
		private final long start;

		private Timer(String step, long start) {
			this.step = step;
			this.start = start;
		}

		@Override
		public void close() {
			// A timer closed twice reports twice, each time measured from the same start.
			long duration = System.nanoTime() - start;
			for (ExecutionTimerReport report : reports) {
				report.report(step, duration);
			}
		}
	}

	public static final class Builder {
		private final List<ExecutionTimerReport> reports;

		private Builder(List<ExecutionTimerReport> reports) {
			this.reports = new ArrayList<>(reports);
		}

		/**
		 * Adds a report.
		 */
		public Builder report(ExecutionTimerReport report) {
			reports.add(report);
			return this;
		}

		public ExecutionTimers build() {
			// Copying again keeps timers already built from seeing reports added to this builder
			// later.
			return new ExecutionTimers(new ArrayList<>(reports));
		}
	}
}
