/*
 * Provides two helpers for grammar rules. conflictedDispatch derives a new DispatchInfo that adds
 * a conflict reason to an existing one, or to none. tupleToString prints a parser rule by looking
 * up each symbol index in parser.allSymbols. DispatchInfo objects are not changed after
 * construction; adding a reason always makes a fresh instance.
 */
package oracle.dbtools.app.injection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.parser.Parser;

/**
 * The grammar side of the SQL injection analysis: how each grammar rule's value node is built.
 * A rule with a {@link DispatchInfo} is built by a function of its own instead of from the types
 * of its parts.
 */
public class SqlInjectionGraph {

	/** How one rule's value node is built: by a named function, and why it is conflicted if so. */
	public static class DispatchInfo {
		private final String function;
		private final List<String> conflicts;

		public DispatchInfo(String function) {
			this(function, Collections.<String>emptyList());
		}

		private DispatchInfo(String function, List<String> conflicts) {
			this.function = function;
			// Wrapped read-only so callers of getConflicts cannot add reasons; conflictedDispatch
			// copies the list instead.
			this.conflicts = Collections.unmodifiableList(conflicts);
		}

		public String getFunction() {
			return function;
		}

		/** Why the rule's parts have no common type (empty when they have one). */
		public List<String> getConflicts() {
			return conflicts;
		}

		public boolean isConflicted() {
			return !conflicts.isEmpty();
		}

		@Override
		public String toString() {
			// A null function prints as empty text, so a conflicted rule with no function reads "
			// conflicted: [reason]".
			return (function == null ? "" : function) + (conflicts.isEmpty() ? "" : " conflicted: " + conflicts);
		}
	}

	/**
	 * The dispatch of a rule whose parts conflict: the given one (or none) with the reason added.
	 */
	public static DispatchInfo conflictedDispatch(DispatchInfo dispatch, String reason) {
		// Copies the old reasons first, so the given dispatch keeps its own list; e.g. reasons [a]
		// plus b give a new instance with [a, b] and the same function.
		List<String> conflicts = new ArrayList<String>(dispatch == null ? Collections.<String>emptyList() : dispatch.conflicts);
		conflicts.add(reason);
		return new DispatchInfo(dispatch == null ? null : dispatch.function, conflicts);
	}

	/** A rule as text: {@code head: part part ...}. */
	public static String tupleToString(Parser.Tuple rule, Parser parser) {
		// rule.head and each rhs entry index allSymbols; e.g. head 3 with rhs 5, 7 prints
		// allSymbols[3]: allSymbols[5] allSymbols[7].
		StringBuilder sb = new StringBuilder(parser.allSymbols[rule.head]).append(':');
		for (int t : rule.rhs) {
			sb.append(' ').append(parser.allSymbols[t]);
		}
		return sb.toString();
	}
}
