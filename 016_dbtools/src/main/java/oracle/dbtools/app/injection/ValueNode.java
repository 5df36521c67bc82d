/*
 * Its one method, inferCompatibleType, folds two types into one, so callers can reduce a list of
 * types by starting from null, since null gives way to the other argument.
 */
package oracle.dbtools.app.injection;

/**
 * A value of the SQL injection analysis: what a grammar symbol's parse node stands for. Only the
 * type lattice is here: how the node types of alternative rules and of the parts of one rule
 * combine.
 */
public class ValueNode {

	/** The kind of value node a grammar symbol yields. */
	public enum ValueType {
		/** Nothing: an empty or ignorable part, fits anywhere. */
		NULLNODE,
		/** A single token as the tokenizer returns it. */
		TOKENNODE,
		/** A scalar value (an expression). */
		VALUE,
		/** A list of values (arguments, select list). */
		LIST,
		/** A statement or block. */
		STATEMENT,
		/** Rules of the symbol yield different kinds of node. */
		CONFLICTED,
		/** A symbol with no usable rule. */
		BOGUS_SYMBOL;

		/**
		 * The type two types combine to. With {@code alternatives} they are the types of two rules
		 * of one symbol, where a single token gives way to the other type; otherwise they are two
		 * significant parts of one rule, which must be the same type. A null type gives the other;
		 * NULLNODE gives way to anything; CONFLICTED and BOGUS_SYMBOL with anything else, and two
		 * different significant types, give CONFLICTED.
		 */
		public static ValueType inferCompatibleType(boolean alternatives, ValueType a, ValueType b) {
			if (a == null) {
				return b;
			}
			// Equal types return themselves, so two BOGUS_SYMBOLs stay BOGUS_SYMBOL and two
			// NULLNODEs stay NULLNODE; moving this below the conflict test would change the first
			// result.
			if (b == null || a == b) {
				return a;
			}
			// Tested before NULLNODE, so NULLNODE with BOGUS_SYMBOL gives CONFLICTED, not
			// BOGUS_SYMBOL.
			if (a == CONFLICTED || b == CONFLICTED || a == BOGUS_SYMBOL || b == BOGUS_SYMBOL) {
				return CONFLICTED;
			}
			if (a == NULLNODE) {
				return b;
			}
			if (b == NULLNODE) {
				return a;
			}
			// E.g. TOKENNODE and VALUE as alternatives give VALUE; as parts of one rule the same
			// pair falls through to CONFLICTED.
			if (alternatives && a == TOKENNODE) {
				return b;
			}
			if (alternatives && b == TOKENNODE) {
				return a;
			}
			return CONFLICTED;
		}
	}
}
