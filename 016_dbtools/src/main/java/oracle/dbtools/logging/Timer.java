package oracle.dbtools.logging;

/**
 * Measures elapsed wall-clock time from start().
 */
public class Timer {
	private long start = System.nanoTime();

	public void start() {
		start = System.nanoTime();
	}

	public double durationInSecs() {
		return (System.nanoTime() - start) / 1e9;
	}
}
