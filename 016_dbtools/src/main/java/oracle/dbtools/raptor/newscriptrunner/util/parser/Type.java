/*
 * Defines a command or subcommand and its accepted names. The constructor derives the plain name
 * and every allowed abbreviation from the apostrophe in the raw name. Parser uses isNamed to match
 * the first word against the command and the second against subtypes. usage joins option forms
 * with the first grammar element for help.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A command (or subcommand): its name, options and parameters, subcommands and the grammar of its
 * free-form part. A name written "disc'onnect" may be shortened down to the part before the
 * apostrophe ("disc", "disco", ...).
 */
public class Type {
	final Id id;
	final String name;
	final List<String> synonyms = new ArrayList<String>();
	final List<Type> subtypes;
	final List<Option<?>> options;
	final Grammar grammar;
	final String helpId;

	Type(Builder b) {
		this.id = b.id;
		// Example: "disc'onnect" has q = 4 and name "disconnect" (length 10). The loop adds
		// "disc", "disco", "discon", "disconn", "disconne" and "disconnec"; the full name is
		// matched separately. An apostrophe at index 0 yields no synonyms.
		String raw = b.name != null ? b.name : b.id.toString().toLowerCase();
		int q = raw.indexOf('\'');
		this.name = raw.replace("'", "");
		if (q > 0) {
			for (int i = q; i < name.length(); i++) {
				synonyms.add(name.substring(0, i));
			}
		}
		// The lists are taken from the Builder without copying.
		this.subtypes = b.subtypes;
		this.options = b.options;
		this.grammar = b.grammar;
		// The Builder has no helpId, so it is always the upper-cased name.
		this.helpId = name.toUpperCase();
	}

	public Id getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The shortened names the command may be typed as. */
	public Optional<List<String>> getSynonyms() {
		return Optional.of(synonyms);
	}

	public List<Option<?>> getOptions() {
		return options;
	}

	public List<Type> getSubtypes() {
		return subtypes;
	}

	boolean isNamed(String word) {
		// Case is ignored for both the full name and every synonym.
		return name.equalsIgnoreCase(word) || synonyms.stream().anyMatch(s -> s.equalsIgnoreCase(word));
	}

	/** The usage line: name, options, parameters, grammar. */
	String usage() {
		StringBuilder sb = new StringBuilder(name.toUpperCase());
		for (Option<?> o : options) {
			sb.append(' ').append(o.usage());
		}
		// Same test as Parser: a grammar with no rules or no first element adds nothing.
		if (grammar != null && !grammar.rules.isEmpty() && grammar.rules.get(0).element != null) {
			sb.append(' ').append(grammar.rules.get(0).element.usage());
		}
		return sb.toString();
	}

	public static class Builder {
		private final Id id;
		private String name;
		private final List<Type> subtypes = new ArrayList<Type>();
		private final List<Option<?>> options = new ArrayList<Option<?>>();
		private Grammar grammar;

		Builder(Id id) {
			this.id = id;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder add(Type subtype) {
			subtypes.add(subtype);
			return this;
		}

		public Builder add(Option<?> option) {
			options.add(option);
			return this;
		}

		public Builder set(Grammar grammar) {
			this.grammar = grammar;
			return this;
		}

		public Type build() {
			return new Type(this);
		}
	}
}
