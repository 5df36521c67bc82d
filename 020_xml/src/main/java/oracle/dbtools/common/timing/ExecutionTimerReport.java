/*
 * Called by each closed ExecutionTimers timer with the step's elapsed nanoseconds.
 */
package oracle.dbtools.common.timing;

/**
 * Receives how long timed steps took.
 */
public interface ExecutionTimerReport {
	void report(String step, long durationNanos);
}
