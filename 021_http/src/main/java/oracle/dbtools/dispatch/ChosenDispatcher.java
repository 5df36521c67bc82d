/*
 * Pairs the winning score with its dispatcher, as DispatchableChooser returns it. When nothing
 * matched, the score is CANNOT_DISPATCH and the dispatcher is null, so check one before using the
 * other.
 */
package oracle.dbtools.dispatch;

/**
 * The dispatcher chosen for a request and its score; the dispatcher is <code>null</code> when none
 * fits.
 */
public class ChosenDispatcher<T> {
	private final DispatchScore score;
	private final Dispatchable<T> dispatcher;

	public ChosenDispatcher(DispatchScore score, Dispatchable<T> dispatcher) {
		this.score = score;
		this.dispatcher = dispatcher;
	}

	public DispatchScore score() {
		return score;
	}

	public Dispatchable<T> dispatcher() {
		return dispatcher;
	}

	@Override
	public String toString() {
		return "ChosenDispatcher [score=" + score + ", dispatcher=" + dispatcher + "]";
	}
}
