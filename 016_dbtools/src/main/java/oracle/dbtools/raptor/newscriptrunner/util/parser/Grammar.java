/*
 * Holds a command's free-form rules. Only the first rule's element is ever matched or shown in
 * usage.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-form part of a command (what follows its options), given by rules; the first rule is
 * the start.
 */
public class Grammar {
	/**
	 * The list is passed through from the Builder and not copied. With no rules, or a first rule
	 * with no element, Parser and Type.usage treat the grammar as absent.
	 */
	final List<Rule> rules;

	Grammar(List<Rule> rules) {
		this.rules = rules;
	}

	public static class Builder {
		private final List<Rule> rules = new ArrayList<Rule>();

		Builder() {
		}

		/** The type of the value the grammar makes (documentation of the rule's result). */
		public Builder dataType(Class<?> type) {
			return this;
		}

		public Builder add(Rule rule) {
			rules.add(rule);
			return this;
		}

		public Grammar build() {
			return new Grammar(rules);
		}
	}
}
