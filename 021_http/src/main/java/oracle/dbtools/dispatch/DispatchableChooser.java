/*
 * Walks the dispatchers in iteration order, asks each one for its score, and keeps the best score
 * so far together with its dispatcher.
 */
package oracle.dbtools.dispatch;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Chooses, of a group of dispatchers, the one with the highest score for a request; on equal
 * scores the first wins.
 */
public class DispatchableChooser<T> {
	private final Log log;
	private final Iterable<? extends Dispatchable<T>> dispatchers;

	public DispatchableChooser(Log log, Iterable<? extends Dispatchable<T>> dispatchers) {
		this.log = log;
		this.dispatchers = dispatchers;
	}

	/**
	 * @return the best dispatcher, or a choice of none with {@link DispatchScore#CANNOT_DISPATCH}
	 */
	public ChosenDispatcher<T> choose(T request) {
		DispatchScore best = DispatchScore.CANNOT_DISPATCH;
		Dispatchable<T> chosen = null;
		for (Dispatchable<T> dispatcher : dispatchers) {
			DispatchScore score = dispatcher.canDispatch(request);
			// Null and non-matching scores are skipped. Strictly greater means a later dispatcher
			// with an equal score does not replace the earlier one.
			if (score != null && score.isMatch() && score.compareTo(best) > 0) {
				best = score;
				chosen = dispatcher;
			}
		}
		// The level check comes first so the message string is only built when FINEST logging is
		// on.
		if (chosen != null && log.isLoggable(java.util.logging.Level.FINEST)) {
			log.finest("Chose " + chosen + " with " + best);
		}
		return new ChosenDispatcher<>(best, chosen);
	}
}
